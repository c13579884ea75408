/*
 * runJob first posts a progress notification, then checks whether the output archive already
 * exists. If it does, the worker thread blocks on a CountDownLatch while a main-thread dialog asks
 * whether to overwrite, and declining returns USER_STOP. Otherwise DalvaVelApi.compress runs with
 * a CompressCallback and an OpenCallback. These callbacks feed the job's total, completed bytes,
 * percent and current file, collect error paths and messages into errors, and return 1 to stop
 * once the job is cancelled or its thread is interrupted.
 */
package com.renroro.compress.archive.common

import android.content.DialogInterface
import com.afollestad.materialdialogs.MaterialDialog
import com.ekia.files.farchiver.R
import com.renroro.filecontrolmanager.MainActivity
import com.renroro.filecontrolmanager.ekiaxmodule.archive.ArchiveJobMode
import com.github.dalvavel.CompressBean
import com.github.dalvavel.CompressCallback
import com.github.dalvavel.DalvaVelApi
import com.github.dalvavel.OpenCallback
import renroro.ArchiveJob
import renroro.FileUtil
import renroro.MainThreadRunner
import renroro.NotificationHelper
import renroro.PathUtil
import renroro.ProgressMath
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

/**
 * Compresses bean.files into bean.outFileName through DalvaVelApi. Progress goes to a
 * notification, and the job stops once isCancelled or the thread is interrupted.
 */
class CompressFilesJob(private val bean: CompressBean) : ArchiveJob() {
    private var mode: ArchiveJobMode = ArchiveJobMode.COMPRESS
    private val outFileName: String = bean.outFileName

    /**
     * The job's file list holds every input plus the output archive path.
     */
    init {
        fileList.addAll(bean.files)
        fileList.add(bean.outFileName)
    }

    @Throws(InterruptedException::class)
    private fun cancelWhenFileExists(): Boolean {
        // cancel starts true, so any dismissal other than the positive button, including back or a
        // tap outside, counts as declining to overwrite.
        val cancel = Ref.BooleanRef()
        cancel.element = true
        if (FileUtil.exists(bean.outFileName)) {
            suspendProgress()
            val countDownLatch = CountDownLatch(1)
            MainThreadRunner.post { showOverwriteDialog( cancel, countDownLatch) }
            // This blocks the worker thread until the dismiss listener counts down. An interrupt
            // from future.cancel(true) ends the wait with InterruptedException, which runJob
            // passes on.
            countDownLatch.await()
            return cancel.element
        }
        return false
    }

    private fun showOverwriteDialog(cancel: Ref.BooleanRef, countDownLatch: CountDownLatch) {
        val dialog = MaterialDialog(MainActivity.getInstance(), MaterialDialog.DEFAULT_BEHAVIOR)
        dialog.title(R.string.s4)
        dialog.message(text = bean.outFileName)
        // Only this button clears the flag, and it does so before dismiss, so the value is already
        // set when the latch is released.
        dialog.positiveButton(R.string.w_) {
            cancel.element = false
            dialog.dismiss()
        }
        dialog.negativeButton(R.string.gj) {
            dialog.dismiss()
        }
        // Both buttons end in dismiss, so this listener is the single place the latch is released.
        dialog.setOnDismissListener {
            onOverwriteDialogDismissed( countDownLatch, it)
        }
        dialog.show()
    }

    private fun onOverwriteDialogDismissed( latch: CountDownLatch, dialogInterface: DialogInterface?) {
            latch.countDown()
    }

    private fun showProgressNotification() {
        MainThreadRunner.post {
            buildProgressNotification(this)
        }
    }

    private fun buildProgressNotification(job: CompressFilesJob) {
        val titleText = this@CompressFilesJob.service.getString(
            R.string.d3,
            PathUtil.getFileName(this@CompressFilesJob.getPath())
        )

        // This uses a fixed scale of 100 with progress 0 and true as the last argument, while
        // updates from setCompleted pass the real scale and false.
        NotificationHelper.showProgress(
            job,
            titleText,
            "$percent%",
            service.getString(R.string.ac),
            service.getString(R.string.cs), 100, 0, true
        )

    }

    override fun getJobMode(): ArchiveJobMode = mode

    fun getPath(): String = outFileName

    @Throws(InterruptedException::class)
    override fun runJob(): Int {
        showProgressNotification()
        // USER_STOP is the result when the user declines to overwrite an existing archive.
        if (cancelWhenFileExists()) return DalvaVelApi.USER_STOP
        return DalvaVelApi.compress(bean, object : CompressCallback {
            override fun cryptoGetTextPassword2(checkPassSet: Int): String {
                return ""
            }

            override fun cryptoGetTextPassword(): String {
                return ""
            }

            // This returns 1 only for isCancelled; unlike setCompleted and the OpenCallback
            // checkBreak, it does not look at the thread interrupt.
            override fun checkBreak(): Long {
                return if (isCancelled) 1L else 0L
            }

            override fun deletingAfterArchiving(relPath: String?, isDir: Boolean): Long = 0

            override fun finishArchive(
                inSize: Long,
                outSize: Long,
                errorDetected: Boolean
            ): Long = 0

            override fun finishDeletingAfterArchiving(): Long = 0

            override fun finishScanning(
                numFolders: Long,
                numFiles: Long,
                unpackedSize: Long,
                hasFiles: Long,
                encrypted: Long
            ): Long = 0

            override fun getStream(
                name: String,
                isDir: Boolean,
                isAnti: Boolean,
                mode: Int
            ): Long {
                // The entry being read is recorded, with isDir passed as 1 or 0 alongside the
                // library's mode.
                updateCurrentFile(name, if (isDir) 1 else 0, mode)
                return 0
            }

            override fun openFileError(name: String?, systemError: Long): Long = 0

            override fun openResult(name: String?, result: Long): Long = 0

            override fun readingFileError(name: String?, systemError: Long): Long = 0

            override fun reportExtractResult(
                opRes: Int, isEncrypted: Int, name: String
            ): Long = 0

            override fun reportUpdateOperation(
                op: Int,
                relPath: String?,
                isDir: Boolean
            ): Long = 0

            override fun scanError(relPath: String?, systemError: Long): Long {
                // Only reports with system error 2 and a non-empty path are collected; every other
                // scan error is dropped and scanning goes on.
                if (systemError == 2L && relPath != null && relPath.isNotEmpty()) {
                    errors.add(relPath)
                }
                return 0
            }

            override fun scanProgress(
                numFolders: Long,
                numFiles: Long,
                totalSize: Long,
                errFolders: Long,
                errFiles: Long,
                curPath: String?,
                isDir: Boolean
            ): Long = 0

            override fun setOperationResult(opRes: Int): Long = 0

            override fun setCompleted(completed: Long): Long {
                // The library is stopped before any progress is recorded once the thread is
                // interrupted or the job is cancelled.
                if (Thread.currentThread().isInterrupted || isCancelled) return 1
                this@CompressFilesJob.setCompleted(completed)
                val newPercent = ProgressMath.percent(completed, total)
                // The notification is rebuilt only when the percent rises, so many byte updates
                // within one percent post nothing.
                if (newPercent > percent) {
                    setPercent(newPercent)
                    if (!isSilent) {
                        val titleText = this@CompressFilesJob.service.getString(
                            R.string.d3,
                            PathUtil.getFileName(getPath())
                        )
                        // Both scale and position are divided by 100 to fit an Int. For example, a
                        // total of 500,000,000 gives a max of 5,000,000, and completed 125,000,000
                        // gives a position of 1,250,000, which keeps the bar at 25%.
                        NotificationHelper.showProgress(
                            this@CompressFilesJob,
                            titleText,
                            "$percent%",
                            service.getString(R.string.ac),
                            service.getString(R.string.cs), (total / 100).toInt(), (completed / 100).toInt(), false
                        )
                    }
                }
                return 0
            }

            override fun setRationInfo(packSize: Long, unpackSize: Long): Long {
                return if (isCancelled) 1 else 0
            }

            override fun setTotal(total: Long): Long {
                // setCompleted computes the percent from this stored total.
                this@CompressFilesJob.setTotal(total)
                return 0
            }

            override fun showDeleteFile(relPath: String?, isDir: Boolean): Long = 0

            override fun startArchive(name: String?, updating: Boolean): Long = 0

            override fun startOpenArchive(name: String?): Long = 0

            override fun startScanning(): Long = 0

            override fun writeSfx(name: String?, size: Long): Long = 0

        }, object : OpenCallback {
            override fun checkBreak(): Long {
                // This asks the library to stop once the thread is interrupted or the job is
                // cancelled.
                return if (Thread.currentThread().isInterrupted || isCancelled) 1L else 0L
            }

            override fun cryptoGetTextPassword(): String {
                return ""
            }

            override fun finished(): Long {
                return 0
            }

            override fun messageError(message: String?): Long {
                // Non-null messages are kept in errors before falling back to the interface's
                // default result.
                if (message != null) {
                    errors.add(message)
                }
                return super.messageError(message)
            }

            override fun openSetCompleted(files: Long, bytes: Long): Long {
                return 0
            }

            override fun openSetTotal(files: Long, bytes: Long): Long {
                return 0
            }
        })
    }
}
