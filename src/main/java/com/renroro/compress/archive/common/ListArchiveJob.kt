/*
 * Lists an archive's entries on a worker thread through a single listArchiver call that takes the
 * path and an OpenCallback. The callback forwards byte progress, returns 1L when the job is
 * cancelled, and blocks on a CountDownLatch while a password dialog runs on the main thread. The
 * returned archive is tagged with the path and passed to releaseArchive, and its result code
 * becomes the job's result.
 */
package com.renroro.compress.archive.common

import androidx.fragment.app.FragmentActivity
import com.renroro.filecontrolmanager.ekiaxmodule.archive.PasswordDialogFragment
import com.github.dalvavel.DalvaVelApi
import com.github.dalvavel.OpenCallback
import renroro.ArchiveJob
import renroro.MainThreadRunner
import java.util.concurrent.CountDownLatch

/**
 * Lists the entries of an archive, asking for a password through a dialog when one is needed.
 */
class ListArchiveJob(private val path: String, val context: FragmentActivity) : ArchiveJob() {

    /**
     * Starts null and holds the last value the dialog returned, which later password requests
     * reuse when it is non-empty.
     */
    var password: String? = null

    /**
     * Read only inside the dialog post, so it must be set before runJob reaches a password
     * request.
     */
    var showArchiveName = false

    val archivePath: String
        get() = path

    override fun runJob(): Int {
        val archive = DalvaVelApi.listArchiver(archivePath, "", object : OpenCallback {

            override fun openSetTotal(files: Long, bytes: Long): Long {
                setTotal(bytes)
                return 0L
            }

            override fun openSetCompleted(files: Long, bytes: Long): Long {
                setCompleted(bytes)
                return if (isCancelled) 1L else 0L
            }

            override fun finished(): Long =
                if (isCancelled) 1L else 0L

            override fun checkBreak(): Long =
                if (isCancelled) 1L else 0L

            // Error messages are ignored here and are not collected anywhere.
            override fun messageError(message: String?): Long = 0L

            override fun cryptoGetTextPassword(): String? {
                // A null or empty password shows the dialog again, so an empty entry leads to
                // another prompt on the next request.
                if (password.isNullOrEmpty()) {
                    val latch = CountDownLatch(1)
                    MainThreadRunner.post {
                        val dialog = PasswordDialogFragment.newInstance(context)
                        if (showArchiveName) {
                            dialog.message = archivePath
                        }
                        dialog.passwordCallback = { value: String? ->
                            password = value
                            latch.countDown()
                        }
                    }
                    try {
                        latch.await()
                    } catch (e: InterruptedException) {
                        // An interrupted wait returns null, leaves password unchanged and keeps the
                        // interrupt, so a later wait ends at once.
                        Thread.currentThread().interrupt()
                        return null
                    }
                    return password
                }
                return password
            }
        })!!
        // !! throws if listArchiver returns null; otherwise the path is set before the archive is
        // released.
        archive.archivePath = archivePath
        releaseArchive(archive)
        // The result code is read after releaseArchive, from the same archive object.
        return archive.resultCode
    }
}
