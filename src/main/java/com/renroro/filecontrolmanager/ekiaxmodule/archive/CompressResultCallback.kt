/*
 * Reports the end of a compression job with a toast. A zero result shows the success message; any
 * other code shows an error text looked up for that code, with a general failure message as the
 * fallback. Opening the created archive is ignored.
 */
package com.renroro.filecontrolmanager.ekiaxmodule.archive

import com.ekia.files.farchiver.R
import com.renroro.compress.archive.common.getErrorMessage
import com.renroro.compress.archive.common.showErrorToast
import com.renroro.filecontrolmanager.RenroroApplication
import com.github.dalvavel.OpenArchive
import renroro.ArchiveJobCallback
import renroro.ToastUtil

class CompressResultCallback : ArchiveJobCallback() {

    override fun onResult(result: Int) {
        if (result == 0) {
            ToastUtil.show(RenroroApplication.getInstance().getString(R.string.d2))
        } else {
            val defaultMsg = RenroroApplication.getInstance().getString(R.string.d1)
            showErrorToast(result, getErrorMessage(result, defaultMsg))
        }
    }

    override fun onOpenArchive(openArchive: OpenArchive) {}
}
