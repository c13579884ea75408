/*
 * Checks or asks for the archive password, then extracts every entry of the archive with
 * 7-Zip-JBinding and reports the outcome once through an ExtractCallbackImpl. run blocks its
 * thread on an ExtractPasswordLoop until no password is needed or one has passed its check. It
 * then opens the archive file read-only and extracts through an ArchiveExtractCallback that shares
 * the final password and the output path. onResult gets true on normal completion and false on any
 * throwable; IOException is swallowed and anything else is rethrown.
 */
package com.renroro.farchiver.android.filelist

import app.filejob.ArchiveExtractCallback
import app.filejob.ArchiveOpenCallback
import app.ui.dialog.ArchiveProgressDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import net.sf.sevenzipjbinding.IInArchive
import net.sf.sevenzipjbinding.SevenZip
import net.sf.sevenzipjbinding.impl.RandomAccessFileInStream
import java.io.IOException
import java.io.RandomAccessFile
import kotlin.jvm.internal.Ref
import o.a.c.p_2
import r.m.b.r_2

class ExtractBy7zjBindingJob(
    private val passwordRequired: Boolean,
    private var passwordHolder: String,
    private val fragment: FileListFragment,
    private val archivePath: p_2,
    private val dialog: ArchiveProgressDialog,
    private val needPassword: Ref.BooleanRef,
    private var outputHolder: p_2,
    private val outPath: p_2,
    private val flag: Boolean,
    private val name: String,
) {
    fun run(scope: CoroutineScope) {
        val loop = ExtractPasswordLoop(passwordRequired, passwordHolder, fragment, archivePath, dialog)
        runBlocking {
            loop.run(this)
        }
        // The loop may have replaced the password with one the user typed, so it is copied back
        // before the open and extract callbacks are built.
        passwordHolder = loop.passwordHolder

        val callback = ExtractCallbackImpl(
            scope, dialog, needPassword, archivePath, fragment, outputHolder, outPath,
            flag, name
        )
        val outString = outputHolder.n0().toString()
        var file: RandomAccessFile? = null
        var archive: IInArchive? = null
        try {
            val state = r_2()
            file = RandomAccessFile(archivePath.n0().toString(), "r")
            val stream = RandomAccessFileInStream(file)
            val archiveHolder = Ref.ObjectRef<IInArchive>()
            // A null format lets 7-Zip-JBinding detect the archive type from the stream.
            archive = SevenZip.openInArchive(null, stream, ArchiveOpenCallback(passwordHolder))
            // The holder is filled only after opening succeeds, so ArchiveExtractCallback can
            // reach the open archive.
            archiveHolder.element = archive
            // Null indices extract all items, and false means real extraction, not test mode.
            archive.extract(
                null, false,
                ArchiveExtractCallback(state, callback, archiveHolder, archivePath, outString, passwordHolder)
            )
        } catch (e: IOException) {
            callback.onResult(false)
            // Returning here keeps onResult(true) from also running, so exactly one result is
            // reported.
            return
        } catch (t: Throwable) {
            callback.onResult(false)
            // Failure is reported before the throwable is rethrown.
            throw t
        } finally {
            // The archive and its file are closed whether extraction ended or failed.
            archive?.close()
            file?.close()
        }
        callback.onResult(true)
    }
}
