/*
 * Builds a dialog with the archive's file name as its title, then a message whose first line is
 * either the test-passed text or the engine's error message, followed by one line per collected
 * error.
 */
package com.renroro.filecontrolmanager.ekiaxmodule.archive

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.ekia.files.farchiver.R
import com.github.dalvavel.OpenArchive
import com.renroro.compress.archive.common.getArchiveErrorMessage
import renroro.BaseDialogFragment
import renroro.PathUtil

/** How testing an archive ended: no errors, or why not, then the engine's messages. */
class ArchiveTestResultDialogFragment : BaseDialogFragment() {
    private var title = ""
    private var text = ""

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        MaterialDialog(requireContext()).title(text = title).message(text = text).positiveButton(R.string.confirm)

    companion object {
        fun newInstance(context: FragmentActivity, archive: OpenArchive, errors: List<String>) =
            ArchiveTestResultDialogFragment().apply {
                title = PathUtil.getFileName(archive.archivePath)
                // Only result code 0 counts as passed; any other code takes its text from
                // getArchiveErrorMessage.
                val result = if (archive.resultCode == 0) context.getString(R.string.archive_test_passed)
                else getArchiveErrorMessage(archive)
                // With the passed text and errors ["a", "b"], the message has three lines: the
                // passed text, then a, then b.
                text = (listOf(result) + errors).joinToString("\n")
                showDialog(context, ArchiveTestResultDialogFragment::class.java.name)
            }
    }
}
