/*
 * Tests an archive for errors on a worker thread and shows a progress dialog while it runs. When
 * the job was not cancelled, it then shows a result dialog. runJob hands an anonymous
 * ExtractCallback to DalvaVelApi.testArchive. That callback turns the library's progress reports
 * into the job's total, completed, percent and notification state, and checks isCancelled on each
 * report. All dialog work is posted through MainThreadRunner, while runJob itself blocks until the
 * test finishes. If the archive needs a password, the callback also blocks the worker thread until
 * the password dialog answers. After that, the archive is closed and released, and its result code
 * is returned.
 */
package com.renroro.compress.archive.common

import androidx.fragment.app.FragmentActivity

import com.ekia.files.farchiver.R
import com.renroro.filecontrolmanager.ekiaxmodule.archive.ArchiveJobMode
import com.renroro.filecontrolmanager.ekiaxmodule.archive.ArchiveProgressDialogFragment
import com.renroro.filecontrolmanager.ekiaxmodule.archive.ArchiveTestResultDialogFragment
import com.renroro.filecontrolmanager.ekiaxmodule.archive.PasswordDialogFragment
import com.github.dalvavel.SevenZipException
import com.github.dalvavel.DalvaVelApi
import com.github.dalvavel.ExtractCallback

import renroro.ArchiveJob
import renroro.FileUtil
import renroro.MainThreadRunner
import renroro.NotificationHelper
import renroro.PathUtil
import renroro.ProgressMath

import java.util.concurrent.CountDownLatch

class TestArchiveJob(val context: FragmentActivity, val path: String) : ArchiveJob() {
    override fun getJobMode() = ArchiveJobMode.TEST

    /**
     * Assigned only inside a posted main-thread block and read only inside the posted dismissal at
     * the end of runJob.
     */
    private lateinit var progressDialogFragment: ArchiveProgressDialogFragment

    /**
     * Caches the password the user entered, so later password requests from the library reuse it
     * instead of opening the dialog again.
     */
    var password: String? = null

    @Throws(SevenZipException::class, InterruptedException::class)
    override fun runJob(): Int {
        // Called before each dialog is posted by this job.
        suspendProgress()

        MainThreadRunner.post { progressDialogFragment = ArchiveProgressDialogFragment.newInstance(this, context, false) }
        val archive = DalvaVelApi.testArchive(path, "", object : ExtractCallback {
            // Every progress-style callback here returns 1 once the job is cancelled and 0
            // otherwise.
            override fun prepareOperation(filePath: String?, isDirectory: Int, askExtractMode: Int): Long {
                updateCurrentFile(filePath, isDirectory, askExtractMode)
                return if (isCancelled) 1 else 0
            }

            @Throws(InterruptedException::class)
            override fun cryptoGetTextPassword(): String? {
                // A password that is null or empty counts as not yet given, so the dialog is
                // shown.
                if (!password.isNullOrEmpty()) {
                    return password
                }
                // Wait on the worker thread until the password dialog delivers a value.
                val latch = CountDownLatch(1)
                suspendProgress()
                MainThreadRunner.post {
                    val fragment = PasswordDialogFragment.newInstance(context)
                    fragment.passwordCallback = { p ->
                        password = p
                        latch.countDown()
                    }
                }
                // The worker thread stays blocked here until the dialog's callback stores the
                // password and counts the latch down.
                latch.await()
                return password
            }

            override fun setTotal(total: Long): Long {
                this@TestArchiveJob.setTotal(total)
                return if (isCancelled) 1 else 0
            }

            override fun setCompleted(completed: Long): Long {
                this@TestArchiveJob.setCompleted(completed)
                return if (isCancelled) 1 else 0
            }

            override fun setOperationResult(operationResult: Int, encrypted: Int): Long {
                return 0
            }

            override fun beforeOpen(name: String, wildcardMatch: Boolean): Long {
                updateCurrentFile(name, 0, 0)
                return super.beforeOpen(name, wildcardMatch)
            }

            override fun openSetTotal(files: Long, bytes: Long): Long {
                val fileSize = FileUtil.getFileSize(path)
                // The total is the larger of the byte count the library reports and the archive
                // file's size on disk.
                this@TestArchiveJob.setTotal(if (bytes > fileSize) bytes else fileSize)
                this@TestArchiveJob.setTotal(total)
                return if (isCancelled) 1 else 0
            }

            override fun openSetCompleted(files: Long, bytes: Long): Long {
                this@TestArchiveJob.setCompleted(bytes)
                if (isCancelled) {
                    return 1
                }
                // Totals under 100 bytes always show 0 percent, and the notification is updated
                // only when the percent rises.
                val newPercent = if (total < 100) 0 else ProgressMath.percent(bytes, total)
                if (newPercent > percent) {
                    percent = newPercent
                    // Notification max and progress are both scaled down by 100; for example,
                    // total 5000 and bytes 2500 give max 50 and progress 25.
                    NotificationHelper.showProgress(this@TestArchiveJob, service.getString(R.string.dr, PathUtil.getFileName(path)), "${percent}%",
                            service.getString(R.string.dq), service.getString(R.string.cs),
                            (total / 100).toInt(), (bytes / 100).toInt(), false)
                }
                return 0
            }

            override fun extractResult(result: Long): Long {
                return 0
            }

            override fun askOverwrite(existName: String?, existSize: Long, newName: String?, newSize: Long): Long {
                return 0
            }
        })
        archive.archivePath = path

        // The result dialog appears only when the test ran without being cancelled; the progress
        // dialog is dismissed in both cases.
        if (!isCancelled) {
            suspendProgress()
            MainThreadRunner.post { ArchiveTestResultDialogFragment.newInstance(context, archive, emptyList()) }
        }
        // The result code is read after close and release, from the same archive object.
        archive.close()
        MainThreadRunner.post { progressDialogFragment.dismiss() }
        releaseArchive(archive)

        return archive.resultCode
    }
}
