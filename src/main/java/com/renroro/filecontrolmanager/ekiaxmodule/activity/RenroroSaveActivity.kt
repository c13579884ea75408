/*
 * Lets the user pick a destination folder in the dialog it inherits, then copies the incoming
 * files there. The source files come from one of three places: a "files_selected" path list, a
 * single ACTION_SEND stream, or an ACTION_SEND_MULTIPLE stream list. Confirming the folder runs
 * saveFiles, which builds a SaveTask, shows it in a TaskDialog, and finishes the activity when
 * that dialog is dismissed. An unsupported action, a missing stream, or an empty result finishes
 * the activity right away.
 */
package com.renroro.filecontrolmanager.ekiaxmodule.activity

import android.content.ContentResolver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast

import com.ekia.files.farchiver.R

import renroro.FileEntry
import renroro.FileManager
import renroro.PathUtil
import renroro.PathValidator
import renroro.SaveListener
import renroro.SaveTask
import renroro.TaskDialog
import renroro.ToastUtil
import renroro.UriFileUtil

class RenroroSaveActivity : RenroroContentSelectActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the inherited dialog is null, none of the picker setup below runs.
        if (mDialog == null) return
        mDialog.setSelectionMode(-1)
        mDialog.setOnPathChangeListener { path ->
            if (PathValidator.isValid(path)) {
                mDialog.enableConfirm()
            } else {
                mDialog.disableConfirm()
            }
        }
        mDialog.setPositiveButton(getString(R.string.ba)) { _, _ ->
            val path = mDialog.absolutePath
            saveFiles(path)
            // Before closing the picker, it swaps in an empty dismiss listener so that dismissing
            // it runs nothing. From here, only the task dialog or saveFiles' failure branches
            // finish the activity.
            mDialog.onDismissListener = DialogInterface.OnDismissListener { }
            mDialog.dismiss()
        }
        mDialog.setNegativeButton(getString(R.string.gj), null)
    }

    private fun saveFiles(path: String) {
        val intent = intent
        var files: MutableList<FileEntry> = arrayListOf()
        val paths = intent.getStringArrayListExtra("files_selected")
        val manager = FileManager.getInstance(this)
        // An explicit path list takes priority over the intent action; each path is turned into an
        // entry through FileManager.
        if (paths != null) {
            for (p in paths) {
                files.add(manager.getFileEntry(p))
            }
        } else {
            val action = intent.action
            if (Intent.ACTION_SEND == action) {
                // A single share with no stream finishes the activity without saving anything.
                val uri: Uri = intent.getParcelableExtra(Intent.EXTRA_STREAM) ?: run {
                    finish()
                    return
                }
                files = toFileObjects(this, listOf(uri))
            } else if (Intent.ACTION_SEND_MULTIPLE == action) {
                val uris = intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)
                // A null or empty stream list also finishes the activity at once.
                if (uris == null || uris.size == 0) {
                    finish()
                    return
                }
                files = toFileObjects(this, uris)
            } else {
                finish()
                return
            }
        }
        // If every URI failed to resolve, the list is empty, and the user sees a long toast before
        // the activity finishes.
        if (files.size > 0) {
            val transferTask = SaveTask(manager, files, manager.getFileEntry(path))
            transferTask.setMessage(getString(R.string.gx, PathUtil.getFileName(path)))
            transferTask.setListener(SaveListener(this))
            transferTask.setAutoClose(true)
            val dialog = TaskDialog(this, getString(R.string.y8), transferTask)
            // The activity ends when the progress dialog is dismissed. Auto-close is turned on for
            // the task, and the task starts only after the dialog is shown.
            dialog.onDismissListener = DialogInterface.OnDismissListener { finish() }
            dialog.show()
            transferTask.start()
        } else {
            ToastUtil.show(this, R.string.w2, Toast.LENGTH_LONG)
            finish()
        }
    }

    companion object {
        private fun toFileObjects(context: Context, uris: List<Uri>): MutableList<FileEntry> {
            val objects = ArrayList<FileEntry>(uris.size)
            val manager = FileManager.getInstance(context)
            val resolver = context.contentResolver
            for (uri in uris) {
                // Content-scheme URIs are resolved through the ContentResolver, and all other URIs
                // by their path through FileManager.
                val entry: FileEntry? = if (ContentResolver.SCHEME_CONTENT == uri.scheme) UriFileUtil.fromUri(resolver, uri) else manager.getFileEntry(uri.path)
                // Unresolved URIs are dropped, so the list can be shorter than the input: three
                // URIs with one unresolved give two entries.
                if (entry != null) {
                    objects.add(entry)
                }
            }
            return objects
        }
    }
}
