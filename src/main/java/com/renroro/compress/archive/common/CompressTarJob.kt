/*
 * Builds a compressed TAR archive in two native passes through DalvaVelApi.compress. The selected
 * sources are first packed into an intermediate TAR beside the output, then that TAR alone is
 * compressed into the requested stream format. Before either pass, runJob blocks its worker thread
 * on a latch while an overwrite dialog is shown on the main thread. Both passes share
 * compressCallback and openCallback, which feed progress and cancellation back into the job. The
 * compressing flag, cleared between the passes, decides whether progress reaches the notification,
 * and after a successful second pass the sources can be deleted.
 */
package com.renroro.compress.archive.common

import android.content.DialogInterface
import com.afollestad.materialdialogs.MaterialDialog
import com.ekia.files.farchiver.R
import com.renroro.compress.archive.CreateArchiveFormat
import com.renroro.filecontrolmanager.RenroroApplication
import com.renroro.filecontrolmanager.MainActivity
import com.renroro.filecontrolmanager.ekiaxmodule.archive.ArchiveJobMode
import com.github.dalvavel.CompressBean
import com.github.dalvavel.CompressCallback
import com.github.dalvavel.DalvaVelApi
import com.github.dalvavel.OpenCallback
import renroro.ArchiveJob
import renroro.FileEntry
import renroro.FileFilter
import renroro.FileType
import renroro.FileUtil
import renroro.MainThreadRunner
import renroro.NotificationHelper
import renroro.PathUtil
import renroro.ProgressMath
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

/**
 * Compresses files using two steps: first to TAR, then to the desired compressed format.
 * Supports archive formats like TAR.GZ, TAR.BZ2, TAR.XZ, TAR.ZSTD, and TAR.LZ4.
 */
class CompressTarJob(
    private val bean: CompressBean,
    private val archiveType: CreateArchiveFormat,
) : ArchiveJob() {

    /**
     * Reported through getJobMode, and nothing in this class reassigns it.
     */
    private var mode = ArchiveJobMode.COMPRESS
    private val outFileName: String = bean.outFileName
    /**
     * True during the TAR pass. runJob clears it just before the second pass, and
     * compressCallback.setCompleted updates the notification only once it is false.
     */
    private var compressing = true

    init {
        // The job's file list holds every source plus the output path.
        fileList.addAll(bean.files)
        fileList.add(bean.outFileName)
    }

    /**
     * The intermediate TAR sits beside the output, under its name with the TAR format applied, and
     * the second step reads from it.
     */
    private val tarFilePath: String = buildArchivePath(bean.outFileName, CreateArchiveFormat.TAR)

    /** Returns true when the output file already exists and the user did not agree to overwrite it. */
    private fun confirmOverwrite(): Boolean {
        // Starts as cancelled, so any way of closing the dialog other than the positive button
        // keeps the refusal. Only that button sets it to false.
        val cancel = Ref.BooleanRef().apply { element = true }
        if (FileUtil.exists(bean.outFileName)) {
            suspendProgress()
            // One count, released by the dialog's dismiss listener. If this ran on the main
            // thread, the posted dialog could never show and await would not return.
            val latch = CountDownLatch(1)
            MainThreadRunner.post {
                showOverwriteDialog(this, cancel, latch)
            }
            latch.await()
            // Read after await returns, so it holds whatever the button handler wrote before
            // dismiss.
            return cancel.element
        }
        // If no output file exists yet, there is nothing to confirm and the job goes on.
        return false
    }

    private fun showOverwriteDialog(job: CompressTarJob, cancel: Ref.BooleanRef, countDownLatch: CountDownLatch) {
        val activity: MainActivity = MainActivity.getInstance()
        MaterialDialog(activity, MaterialDialog.DEFAULT_BEHAVIOR).show {
            title(R.string.s4)
            message(text = job.bean.outFileName)
            positiveButton(R.string.w_) {
                cancel.element = false
                dismiss()
            }
            negativeButton(R.string.gj) { dismiss() }
            // Every dismissal, from either button or otherwise, releases the waiting worker.
            setOnDismissListener { di -> onOverwriteDialogDismissed(countDownLatch, di) }
        }
    }

    private fun onOverwriteDialogDismissed(countDownLatch: CountDownLatch, di: DialogInterface) {
        // Releasing the latch lets confirmOverwrite go on and read the cancel flag.
        countDownLatch.countDown()
    }

    /**
     * Called first in runJob, so a notification exists during the overwrite check and the TAR
     * pass. It passes a fixed 100 and 0 where setCompleted later passes scaled byte counts.
     */
    private fun showProgressNotification() {
        val title = service.getString(R.string.d3, PathUtil.getFileName(getOutFileName()))
        NotificationHelper.showProgress(
            this, title, "$percent%",
            service.getString(R.string.ac),
            service.getString(R.string.cs),
            100, 0, true
        )
    }

    private val compressCallback = object : CompressCallback {
        override fun cryptoGetTextPassword(): String = ""

        // A nonzero return asks the native side to stop. 1 is used for a cancelled job, as in
        // setCompleted and setRationInfo.
        override fun checkBreak(): Long = if (isCancelled()) 1 else 0

        override fun getStream(name: String, isDir: Boolean, isAnti: Boolean, mode: Int): Long {
            // Hands the entry name, 1 for a directory and 0 otherwise, and the native mode to the
            // job's current-file tracking.
            updateCurrentFile(name, if (isDir) 1 else 0, mode)
            return 0
        }

        override fun setCompleted(completed: Long): Long {
            // Checked first, so an interrupted or cancelled job stops before any progress is
            // recorded.
            if (Thread.currentThread().isInterrupted || isCancelled()) return 1
            this@CompressTarJob.setCompleted(completed)
            // The notification changes only when newPercent rises above the stored percent, so
            // repeated or smaller values cause no update.
            val newPercent = ProgressMath.percent(completed, total)
            // Progress is only shown once the TAR step is done
            if (newPercent > percent && !isCompressing) {
                setPercent(newPercent)
                val title = service.getString(R.string.d3, PathUtil.getFileName(getOutFileName()))
                NotificationHelper.showProgress(
                    this@CompressTarJob, title, "$percent%",
                    service.getString(R.string.ac),
                    service.getString(R.string.cs),
                    (total / 100).toInt(), (completed / 100).toInt(), false
                )
            }
            return 0
        }

        override fun setTotal(total: Long): Long {
            // Stores the native total, which setCompleted then uses as the divisor for the
            // percent.
            this@CompressTarJob.setTotal(total)
            return 0
        }

        override fun startArchive(path: String?, isDir: Boolean): Long = 0
        override fun startScanning(): Long = 0
        override fun startOpenArchive(path: String?): Long = 0
        override fun cryptoGetTextPassword2(index: Int): String = ""
        override fun reportUpdateOperation(index: Int, path: String?, isDir: Boolean): Long = 0
        override fun reportExtractResult(index: Int, result: Int, name: String): Long = 0
        override fun openResult(path: String?, result: Long): Long = 0
        override fun setRationInfo(inSize: Long, outSize: Long): Long =
            if (isCancelled()) 1 else 0

        override fun setOperationResult(result: Int): Long = 0
        override fun finishArchive(size: Long, packedSize: Long, isFolder: Boolean): Long = 0
        override fun showDeleteFile(path: String?, isAnti: Boolean): Long = 0
        override fun deletingAfterArchiving(path: String?, isDir: Boolean): Long = 0
        override fun finishDeletingAfterArchiving(): Long = 0
        override fun openFileError(path: String?, code: Long): Long = 0
        override fun readingFileError(path: String?, code: Long): Long = 0
        override fun writeSfx(path: String?, size: Long): Long = 0
        override fun finishScanning(
            numFiles: Long,
            numDirs: Long,
            size: Long,
            packedSize: Long,
            isFolder: Long,
        ): Long = 0

        override fun scanError(path: String?, code: Long): Long = 0
        override fun scanProgress(
            numFiles: Long,
            numDirs: Long,
            total: Long,
            curPercent: Long,
            isFolder: Long,
            path: String?,
            isAnti: Boolean,
        ): Long = 0
    }

    private val openCallback = object : OpenCallback {
        // Same stop rule as compressCallback.setCompleted: 1 when the thread is interrupted or the
        // job is cancelled.
        override fun checkBreak(): Long =
            if (Thread.currentThread().isInterrupted || isCancelled()) 1 else 0

        override fun cryptoGetTextPassword(): String = ""
        override fun finished(): Long = 0
        override fun openSetCompleted(completed: Long, total: Long): Long = 0
        override fun openSetTotal(total: Long, count: Long): Long = 0
    }

    val isCompressing: Boolean get() = compressing

    override fun getJobMode() = mode
    fun getOutFileName() = outFileName

    override fun runJob(): Int {
        showProgressNotification()
        // USER_STOP means the user declined the overwrite. It is returned before any native call, so
        // nothing has been written.
        if (confirmOverwrite()) return DalvaVelApi.USER_STOP

        // The first pass copies the bean but writes to tarFilePath, drops the password, never
        // deletes sources and forces the TAR format. The password is left for the second pass.
        val tarBean = bean.copy().apply {
            outFileName = tarFilePath
            password = null
            deleteAfterCompress = false
            format = CreateArchiveFormat.TAR.typeName
        }
        val tarResult = DalvaVelApi.compress(tarBean, compressCallback, openCallback)
        // A nonzero native result ends the job here and is returned unchanged. The second pass and
        // all deletions are skipped.
        if (tarResult != 0) return tarResult

        val originalFiles = bean.files
        // Source entries are gathered from listArchiveFiles on each source path, after the TAR
        // pass and before anything is deleted.
        val sourceEntries = mutableListOf<FileEntry>().also {
            for (originalFile in originalFiles) {
                it.addAll(originalFile.listArchiveFiles())
            }
        }

        compressing = false

        // Maps the chosen TAR variant to the stream format for the second pass. Every other
        // archiveType, plain TAR included, falls back to BZIP2.
        val compressType = when (archiveType) {
            CreateArchiveFormat.TAR_GZIP -> CreateArchiveFormat.GZIP
            CreateArchiveFormat.TAR_XZ -> CreateArchiveFormat.XZ
            CreateArchiveFormat.TAR_ZSTD -> CreateArchiveFormat.ZSTD
            CreateArchiveFormat.TAR_LZ4 -> CreateArchiveFormat.LZ4
            else -> CreateArchiveFormat.BZIP2
        }

        // The second pass reads only the intermediate TAR, and outFileName stays the user's path.
        // Its deleteAfterCompress flag therefore applies only to that TAR, since it is the sole
        // input.
        val compressResult = DalvaVelApi.compress(bean.copy().apply {
            format = compressType.typeName
            files = listOf(tarFilePath)
            deleteAfterCompress = true
        }, compressCallback, openCallback)

        // Sources are deleted only when the final pass returned 0 and the user's bean asked for
        // deletion. The first pass had its own flag forced off.
        if (compressResult == 0 && bean.deleteAfterCompress) {
            sourceEntries.forEach {
                // Files go first. The output path is skipped in case it lies inside a source
                // directory.
                if (it.type != FileType.DIRECTORY && it.path != bean.outFileName) {
                    FileUtil.delete(RenroroApplication.getInstance(), it.path)
                }
            }
            sourceEntries.forEach {
                // Then the folders left empty, children before their parents.
                if (it.type == FileType.DIRECTORY && FileUtil.listFiles(
                        it.path,
                        FileFilter.ALL
                    ).isEmpty()
                ) {
                    FileUtil.delete(RenroroApplication.getInstance(), it.path)
                }
            }
        }

        // Returns the second pass's native code. A failure there leaves the sources untouched.
        return compressResult
    }
}
