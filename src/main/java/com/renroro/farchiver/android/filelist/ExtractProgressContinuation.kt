/*
 * Shows the progress dialog with the extract title. Before the extraction starts, it resets
 * cancellation and listens for progress results.
 */
package com.renroro.farchiver.android.filelist

import android.os.Bundle
import app.ui.dialog.ArchiveProgressDialog
import app.main.ui.screens.listeners.ArchiveProgressListener
import com.ekia.files.farchiver.R

internal class ExtractProgressContinuation(
    private val progressDialog: ArchiveProgressDialog,
    private val fragment: FileListFragment,
) {
    fun run() {
        val bundle = Bundle()
        bundle.putInt("title", R.string.progress_extract_title)
        progressDialog.arguments = bundle
        progressDialog.show(fragment.parentFragmentManager, null)

        // Clearing the flag first keeps a cancel from an earlier run from stopping this one.
        fragment.cancelled = false
        fragment.parentFragmentManager.setFragmentResultListener(
            "archive_progress", fragment, ArchiveProgressListener(fragment)
        )
    }
}
