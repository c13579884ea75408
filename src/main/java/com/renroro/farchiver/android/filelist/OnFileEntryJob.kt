/*
 * Updates the archive progress dialog with the path of the entry being processed, always on the
 * main thread.
 */
package com.renroro.farchiver.android.filelist

import app.ui.dialog.ArchiveProgressDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

fun FileListFragment.onFileEntryJob(archiveProgressDialog: ArchiveProgressDialog, path: String?) {
    MainScope().launch(Dispatchers.Main) {
        archiveProgressDialog.setPath(path)
    }
}
