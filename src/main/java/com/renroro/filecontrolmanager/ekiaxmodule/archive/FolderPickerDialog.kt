/*
 * Provides a folder browser dialog, built from a filter, that never lists hidden files.
 */
package com.renroro.filecontrolmanager.ekiaxmodule.archive

import android.content.Context
import renroro.FileBrowserDialog
import renroro.FileFilter

class FolderPickerDialog(filter: FileFilter, context: Context, path: String) : FileBrowserDialog(context, path, filter, true) {
    override fun isHiddenFilesShown(): Boolean = false
}
