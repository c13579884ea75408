/*
 * Connects the 7z extractor's callbacks to the file list screen. Cancellation is read from the
 * fragment. Progress, entry names and the final result are each posted to the main dispatcher as
 * separate jobs, which update the progress dialog. On success, when a move was requested, the
 * output is renamed over the source file and refreshed before the result job is posted.
 */
package com.renroro.farchiver.android.filelist

import app.ui.dialog.ArchiveProgressDialog
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import o.a.c.p_2
import q.y.h.i_2
import shared.common.android.archive.ExtractCallback

class Extract7zCallback internal constructor(
    private val scope: CoroutineScope,
    private val progressDialog: ArchiveProgressDialog,
    private val needsMove: Ref.BooleanRef,
    private val archiveRef: Ref.ObjectRef<p_2?>,
    private val fragment: FileListFragment,
    private val outputRef: Ref.ObjectRef<p_2?>,
    private val sourceFile: p_2,
    private val passwordRef: Ref.ObjectRef<String>,
    private val overwrite: Boolean,
    private val outPath: String
) : ExtractCallback {

    override fun isCancelled(): Boolean {
        return fragment.isCancelled
    }

    override fun onProgress(completed: Long, total: Long) {
        scope.launch(Dispatchers.Main, block = OnProgressJob(completed, total, progressDialog))
    }

    override fun onComplete(success: Boolean) {
        // Only runs for a successful extraction flagged as needing a move. It runs on the calling
        // thread, so the rename finishes before the main-thread result job is queued.
        if (success && needsMove.element) {
            i_2.C0(archiveRef.element)
            fragment.renameFile(outputRef.element, sourceFile)
            fragment.refreshEntry(outputRef.element)
        }
        scope.launch(Dispatchers.Main, block = OnResultJob(progressDialog, success, fragment, sourceFile, passwordRef, overwrite, outPath))
    }

    override fun onEntry(path: String) {
        scope.launch(Dispatchers.Main, block = OnFileEntryJob(progressDialog, path))
    }
}
