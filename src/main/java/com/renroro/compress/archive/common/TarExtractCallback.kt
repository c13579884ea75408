/*
 * Result handler attached to every ExtractJob that listAndExtract starts. When no external
 * callback exists, it shows the progress dialog at start. It deletes the tar cache directory if
 * one was given, then toasts success or a failure text, with the R.string.d6 text as the fallback.
 */
package com.renroro.compress.archive.common

import com.ekia.files.farchiver.R
import com.renroro.filecontrolmanager.RenroroApplication
import com.renroro.filecontrolmanager.MainActivity
import com.renroro.filecontrolmanager.ekiaxmodule.archive.ArchiveProgressDialogFragment
import com.github.dalvavel.OpenArchive
import renroro.ArchiveJobCallback
import renroro.ExtractCallback
import renroro.FileUtil
import renroro.MainThreadRunner
import renroro.ToastUtil

class TarExtractCallback(
    private val cachePath: String,
    private val callback: ExtractCallback?,
    private val job: ExtractJob
) : ArchiveJobCallback() {

    override fun onStart() {
        MainThreadRunner.post {
            if (callback == null) {
                // Passes true here, where extractTarArchive's first stage passes false for its
                // dialog.
                ArchiveProgressDialogFragment.newInstance(job, MainActivity.getInstance(), true)
            }
        }
    }

    override fun onResult(resultCode: Int) {
        // The cache directory is removed before the toast on both success and failure. An empty
        // cachePath, as on the direct route, skips deletion.
        if (cachePath.isNotEmpty()) {
            FileUtil.delete(RenroroApplication.getInstance(), cachePath)
        }
        if (resultCode == 0) {
            ToastUtil.show(RenroroApplication.getInstance().getString(R.string.d7))
        } else {
            showErrorToast(
                resultCode,
                RenroroApplication.getInstance().getString(R.string.d6)
            )
        }
    }

    override fun onOpenArchive(openArchive: OpenArchive) {
        if (openArchive.resultCode != 0) {
            showArchiveErrorToast(
                openArchive,
                RenroroApplication.getInstance().getString(R.string.d6)
            )
        }
    }
}
