/*
 * Opens the archive password dialog for the fragment when run.
 */
package com.renroro.farchiver.android.filelist

import app.ui.dialog.ArchivePasswordDialog

internal class ExtractDismissContinuation(private val fragment: FileListFragment) {
    fun run() {
        ArchivePasswordDialog.show(fragment)
    }
}
