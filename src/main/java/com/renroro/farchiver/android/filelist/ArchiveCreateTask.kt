/*
 * Builds an archive from a list of source paths using 7-Zip-JBinding and reports the outcome
 * through an ArchiveCallback. The sources are expanded into a flat file list. The archive is
 * written to outPath with the chosen level, header encryption and thread count where the format
 * supports them. Both handles are closed before the callback's onResult runs, so the copy step in
 * onResult sees a closed file.
 */
package com.renroro.farchiver.android.filelist

import app.ui.dialog.ArchiveProgressDialog
import app.filejob.ArchiveOutCallback
import base.util.files.listFilesRecursive
import core.archive.tools.common.job.ArchiveFormatType
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import net.sf.sevenzipjbinding.ArchiveFormat
import net.sf.sevenzipjbinding.IOutCreateArchive
import net.sf.sevenzipjbinding.IOutFeatureSetEncryptHeader
import net.sf.sevenzipjbinding.IOutFeatureSetLevel
import net.sf.sevenzipjbinding.IOutFeatureSetMultithreading
import net.sf.sevenzipjbinding.IOutItemAllFormats
import net.sf.sevenzipjbinding.SevenZip
import net.sf.sevenzipjbinding.impl.RandomAccessFileOutStream
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.file.Path

internal class ArchiveCreateTask(
    private val srcPaths: List<Path>,
    private val outPath: String,
    private val format: ArchiveFormatType,
    private val level: Int,
    private val password: String,
    private val encryptHeader: Boolean,
    private val progressDialog: ArchiveProgressDialog,
    private val fragment: FileListFragment,
    private val copyFlag: Ref.BooleanRef,
    private val tempFile: Ref.ObjectRef<Path>,
    private val outFile: Path,
    private val addToList: Boolean
) {
    fun run(scope: CoroutineScope) {
        val callback = ArchiveCallback(
            scope, progressDialog, fragment,
            copyFlag, tempFile, outFile,
            addToList, srcPaths, outPath
        )

        val archive = Ref.ObjectRef<RandomAccessFile?>()

        val files = mutableListOf<Path>()
        for (path in srcPaths) {
            // Each source is expanded, and the combined list size becomes the item count given to
            // createArchive.
            files.addAll(listFilesRecursive(path, ""))
        }

        var ok = true

        // Any format name with no matching ArchiveFormat constant falls back to TAR.
        val archiveFormat = try { ArchiveFormat.valueOf(format.name) } catch (e: Exception) { ArchiveFormat.TAR }

        var creator: IOutCreateArchive<IOutItemAllFormats>? = null
        try {
            // Mode rw creates the file if it is missing and does not truncate an existing one.
            archive.element = RandomAccessFile(outPath, "rw")
            creator = SevenZip.openOutArchive(archiveFormat)
            // Each feature is set only when the format's creator implements that interface, so
            // unsupported options are skipped.
            if (creator is IOutFeatureSetLevel) creator.setLevel(level)
            if (creator is IOutFeatureSetEncryptHeader) {
                creator.setHeaderEncryption(encryptHeader)
            }
            if (creator is IOutFeatureSetMultithreading) {
                creator.setThreadCount(2)
            }
            // ArchiveOutCallback receives the file list, format and password, plus the callback
            // for progress and cancel checks.
            creator.createArchive(RandomAccessFileOutStream(archive.element!!), files.size, ArchiveOutCallback(Ref.LongRef(), callback, files, archiveFormat, password))
        } catch (e: Exception) {
            ok = false
        } finally {
            // A failed close also counts as a failed archive
            try { creator?.close() } catch (e: IOException) { ok = false }
            try { archive.element?.close() } catch (e: IOException) { ok = false }
        }

        // The callback runs on the thread that called run, after both closes have set the final
        // ok.
        callback.onResult(ok)
    }
}
