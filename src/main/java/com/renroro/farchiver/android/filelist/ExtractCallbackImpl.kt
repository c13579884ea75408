/*
 * Receives extraction events and forwards them to the progress dialog and the fragment on the main
 * thread. Progress and entry paths only post UI updates. onResult first moves extracted files on
 * the calling thread when extraction succeeded and needPassword is set. It then dismisses the
 * dialog and shows a toast. After a success it starts the next queued archive or ends the action
 * mode, so queued extractions run one after another.
 */
package com.renroro.farchiver.android.filelist

import app.ui.dialog.ArchiveProgressDialog
import com.ekia.files.farchiver.R
import common.archive.ExtractCallback
import common.ui.showToast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import o.a.c.p_2
import util.io.deletePath

class ExtractCallbackImpl(
    private val scope: CoroutineScope,
    private val dialog: ArchiveProgressDialog,
    private val needPassword: Ref.BooleanRef,
    private val archiveHolder: p_2,
    private val fragment: FileListFragment,
    private val outputHolder: p_2,
    private val outPath: p_2,
    private val flag: Boolean,
    private val name: String,
) : ExtractCallback {
    /**
     * The extractor polls this to stop early when the fragment's flag is set.
     */
    override fun isCancelled() = fragment.extractCancelled

    override fun onProgress(completed: Long, total: Long) {
        scope.launch(Dispatchers.Main) {
            // For example, 50 of 200 gives 0.25; with total 0 the double division gives NaN or
            // Infinity rather than throwing.
            dialog.setProgress(completed.toDouble() / total)
        }
    }

    override fun onResult(success: Boolean) {
        // This work runs before the main-thread block is posted, so the reload below sees the
        // moved files.
        if (success && needPassword.element) {
            deletePath(archiveHolder)
            fragment.moveExtractedFiles(outputHolder, outPath)
            fragment.cleanUpExtractDir(outputHolder)
        }
        scope.launch(Dispatchers.Main) {
            dialog.dismiss()
            if (success) {
                fragment.showToast(R.string.compressed_file_decompress_successfully)
                fragment.finishExtract()
                fragment.viewModel.reload()
                // poll removes the head or returns null when the queue is empty; a failure never
                // advances the queue.
                val next = fragment.extractQueue.poll()
                if (next != null) {
                    val nextPath = next.n0()
                    fragment.extractBy7zjBinding(nextPath, outPath, flag, name)
                } else {
                    val actionMode = fragment.overlayActionMode
                    if (actionMode.isActive) {
                        val activeActionMode = fragment.overlayActionMode
                        activeActionMode.finish()
                    }
                }
            } else {
                // A failure caused by cancelling shows the cancelled message instead of the
                // failure message.
                fragment.showToast(
                    if (fragment.extractCancelled) R.string.cancelled else R.string.compressed_file_decompress_fail
                )
            }
        }
    }

    override fun onFileEntry(path: String) {
        scope.launch(Dispatchers.Main) {
            dialog.setPath(path)
        }
    }
}
