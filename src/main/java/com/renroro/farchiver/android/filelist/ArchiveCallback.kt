/*
 * Relays an archive job's progress to a progress dialog, then finishes the run in the fragment's
 * file list. Path and progress updates are posted to the main dispatcher through the shared scope.
 * onResult first copies the temporary archive to outFile on the calling thread when copyFlag is
 * set, and only then posts the dialog dismissal, toast and list updates.
 */
package com.renroro.farchiver.android.filelist

import app.ui.dialog.ArchiveProgressDialog
import com.ekia.files.farchiver.R
import core.archive.tools.common.job.ArchiveJobCallback
import core.archive.tools.common.util.showToast
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ArchiveCallback(
    private val scope: CoroutineScope,
    private val progressDialog: ArchiveProgressDialog,
    private val fragment: FileListFragment,
    private val copyFlag: Ref.BooleanRef,
    private val tempFile: Ref.ObjectRef<Path>,
    private val outFile: Path,
    private val addToList: Boolean,
    private val entries: List<Path>,
    private val outPath: String
) : ArchiveJobCallback {
    override fun onFileEntry(path: String) {
        scope.launch(Dispatchers.Main) { progressDialog.setPath(path) }
    }

    override fun onProgress(done: Long, total: Long) {
        // The fraction is done over total, so 512 of 2048 bytes gives 0.25.
        scope.launch(Dispatchers.Main) { progressDialog.setProgress(done.toDouble() / total) }
    }

    /**
     * The job polls this, so it picks up the fragment's cancelled flag without any extra signal.
     */
    override fun isCancelled(): Boolean = fragment.cancelled

    override fun onResult(ok: Boolean) {
        // The copy runs only when the job succeeded and copyFlag says the archive was written to
        // tempFile rather than straight to outFile.
        if (ok && copyFlag.element) {
            try {
                BufferedInputStream(Files.newInputStream(tempFile.element)).use { inputStream ->
                    BufferedOutputStream(Files.newOutputStream(outFile)).use { fos ->
                        val buffer = ByteArray(256 * 1024)
                        var size: Int
                        // read returns -1 at end of stream; the also block stores each count in
                        // size before the check.
                        while (inputStream.read(buffer).also { size = it } != -1) {
                            fos.write(buffer, 0, size)
                        }
                        fos.flush()
                    }
                }
            } catch (e: IOException) {
                // A failed copy closes both streams and ends as a failed run.
                onResult(false)
                // Returning here keeps the success branch below from posting a second,
                // contradictory UI update.
                return
            }
            fragment.addFile(outFile)
        }

        scope.launch(Dispatchers.Main) {
            progressDialog?.dismiss()
            // The current list is resubmitted with commitCallback off before the result branch
            // changes it.
            fragment.fileAdapter().submit(fragment.fileAdapter().getCurrentFiles(), commitCallback = false)
            if (ok) {
                fragment.showToast(R.string.created_successfully)
                fragment.reloadFiles()
                fragment.fileAdapter().notifyDataSetChanged()
                if (addToList) {
                    for (p in entries) fragment.addFile(p)
                }
            } else {
                // A run stopped by the user shows the cancelled message rather than the failure
                // message.
                fragment.showToast(if (fragment.cancelled) R.string.cancelled else R.string.created_fail)
                fragment.addFile(Paths.get(outPath))
            }
        }
    }
}
