/*
 * Runs one 7z extraction or test pass. It first blocks until the password coroutine has filled in
 * the archive and password refs. It then opens the archive through a RandomAccessFile stream and
 * extracts into the output directory. Progress and completion go through an Extract7zCallback.
 */
package com.renroro.farchiver.android.filelist

import app.ui.dialog.ArchiveProgressDialog
import app.files.android.core.sevenzip.ArchiveExtractCallback
import app.filejob.ArchiveOpenCallback
import java.io.IOException
import java.io.RandomAccessFile
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import net.sf.sevenzipjbinding.IInArchive
import net.sf.sevenzipjbinding.SevenZip
import net.sf.sevenzipjbinding.impl.RandomAccessFileInStream
import o.a.c.p_2
import r.m.b.r_2

internal class Extract7zTask internal constructor(
    private val archiveRef: Ref.ObjectRef<p_2?>,
    private val outRef: Ref.ObjectRef<p_2?>,
    private val passwordRef: Ref.ObjectRef<String>,
    private val testMode: Boolean,
    private val askPassword: Boolean,
    private val fragment: FileListFragment,
    private val progressDialog: ArchiveProgressDialog,
    private val needsMove: Ref.BooleanRef,
    private val sourceFile: p_2,
    private val overwrite: Boolean,
    private val outPath: String
) {

    suspend fun run(scope: CoroutineScope) {
        // runBlocking holds this thread until the coroutine finishes, so archiveRef and
        // passwordRef are set before they are read below.
        runBlocking(block = ExtractWithPasswordCoroutine(askPassword, passwordRef, fragment, archiveRef, progressDialog))
        // Throws NullPointerException if the coroutine left either ref unset.
        val entry = archiveRef.element!!
        val out = outRef.element!!
        val password = passwordRef.element
        val callback = Extract7zCallback(scope, progressDialog, needsMove, archiveRef, fragment, outRef, sourceFile, passwordRef, overwrite, outPath)
        val outDir = out.n0().toString()
        var file: RandomAccessFile? = null
        val archiveHolder = Ref.ObjectRef<IInArchive>()
        try {
            val packetList = r_2()
            file = RandomAccessFile(entry.n0().toString(), "r")
            val inStream = RandomAccessFileInStream(file)
            archiveHolder.element = SevenZip.openInArchive(null, inStream, ArchiveOpenCallback(password))
            // The extract call receives the archive holder, so the extract callback can reach the
            // open archive while extraction runs.
            archiveHolder.element.extract(null, testMode, ArchiveExtractCallback(packetList, callback, archiveHolder, entry, outDir, password))
        } catch (e: IOException) {
            // I/O failures are only reported through the callback
            callback.onComplete(false)
            // Returning here skips the success report, so the callback sees only a false result.
            return
        } catch (th: Throwable) {
            callback.onComplete(false)
            // Any other failure is reported as false and then passed up to the caller.
            throw th
        } finally {
            // The archive and its file are closed whether extraction ended or failed.
            archiveHolder.element?.close()
            file?.close()
        }
        // Only reached when extraction and both closes complete without throwing.
        callback.onComplete(true)
    }
}
