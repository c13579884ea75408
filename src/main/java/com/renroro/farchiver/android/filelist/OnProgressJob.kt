/*
 * Passes archive progress to the progress dialog as a fraction, always on the main thread.
 */
package com.renroro.farchiver.android.filelist

import app.ui.dialog.ArchiveProgressDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

fun FileListFragment.onProgressJob(current: Long, total: Long, archiveProgressDialog: ArchiveProgressDialog) {
        MainScope().launch(Dispatchers.Main) {
            // For example, current 50 and total 200 give 0.25.
            archiveProgressDialog.setProgress(current.toDouble() / total)
        }
}
