/*
 * Ends an archive job on the main thread: on success it clears the selection and either extracts
 * the next queued archive or, with the queue empty, shows a success message and ends the overlay
 * action mode; on failure it shows a cancel or error message.
 */
package com.renroro.farchiver.android.filelist

import app.ui.dialog.ArchiveProgressDialog
import com.ekia.files.farchiver.R
import common.util.showToast
import java8.nio.file.Path
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

fun FileListFragment.onResultJob(archiveProgressDialog: ArchiveProgressDialog?, result: Boolean, fragment: FileListFragment, mArchivePath: Path, passW: Ref.ObjectRef<String>, flag: Boolean, archiveName: String) {
    MainScope().launch {
        archiveProgressDialog?.Q1(false, false)

        if (result) {
            fragment.finishSelection()
            fragment.mSelectionHelper.finish()
            // poll removes and returns the next pending archive, or null when none is left.
            val archivesPending = fragment.pendingArchives.poll()
            if (archivesPending != null) {
                fragment.extractArchive(
                    archivesPending.toAbsolutePath(),
                    mArchivePath,
                    flag,
                    archiveName,
                    true
                )
            } else {
                fragment.showToast(R.string.compressed_files_no_error)
                val overlayActionMode = fragment.overlayActionMode
                if (overlayActionMode.isActive()) {
                    overlayActionMode.finish()
                }
            }
        } else {
            // A failure after the user cancelled is reported as a cancellation, not as an error.
            fragment.showToast(
                if (fragment.cancelled) R.string.cancelled else R.string.compressed_files_error
            )
        }
    }
}
