/*
 * Provides a file browser dialog for choosing files, with hidden files never listed.
 */
package com.renroro.filecontrolmanager.ekiaxmodule.archive

import android.content.Context
import renroro.FileBrowserDialog
import renroro.FileSelectionOptions

class FilePickerDialog(context: Context, path: String, selectionOptions: FileSelectionOptions) : FileBrowserDialog(context, path, selectionOptions, true) {
    override fun isHiddenFilesShown(): Boolean = false
}
