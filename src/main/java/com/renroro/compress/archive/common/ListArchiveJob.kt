package com.renroro.compress.archive.common

import androidx.fragment.app.FragmentActivity
import com.renroro.filecontrolmanager.ekiaxmodule.archive.ArchiveJobMode
import com.renroro.filecontrolmanager.ekiaxmodule.archive.PasswordDialogFragment
import com.github.dalvavel.DalvaVelApi
import renroro.ArchiveJob
import renroro.ListCallback
import renroro.MainThreadRunner
import java.util.concurrent.CountDownLatch

/**
 * Lists the entries of an archive, asking for a password through a dialog when one is needed.
 */
class ListArchiveJob(private val path: String, val context: FragmentActivity) : ArchiveJob() {

    var password: String? = null

    var showArchiveName = false

    override val archivePath: String
        get() = path

    override var jobMode: ArchiveJobMode = ArchiveJobMode.COMMON

    override fun runJob(): Int {
        val archive = DalvaVelApi.listArchiver(archivePath, "", object : ListCallback {

            override fun openSetTotal(files: Long, bytes: Long): Long {
                setTotal(bytes)
                return 0L
            }

            override fun openSetCompleted(files: Long, bytes: Long): Long {
                // Progress is tracked in bytes; the file count is ignored.
                setCompleted(bytes)
                return if (isCancelled) 1L else 0L
            }

            override fun finished(): Long =
                if (isCancelled) 1L else 0L

            override fun checkBreak(): Long =
                if (isCancelled) 1L else 0L

            // Errors are not collected here, unlike in ExtractJob.
            override fun messageError(message: String?): Long = 0L

            override fun cryptoGetTextPassword(): String? {
                // A null or empty password triggers the dialog every time the engine asks, so a
                // dismissed or empty answer leads to another prompt on the next request.
                if (password.isNullOrEmpty()) {
                    val latch = CountDownLatch(1)
                    MainThreadRunner.post {
                        val dialog = PasswordDialogFragment.launcher.newInstance(context)
                        if (showArchiveName) {
                            dialog.setMessage(archivePath)
                        }
                        dialog.setPasswordCallback { value: String? ->
                            password = value
                            latch.countDown()
                        }
                    }
                    try {
                        latch.await()
                    } catch (e: InterruptedException) {
                        // An interrupted wait returns null and leaves password unchanged.
                        return null
                    }
                    return password
                }
                return password
            }
        })
        // The path is set on the result before release, and the result code is read after it.
        archive.archivePath = archivePath
        releaseArchive(archive)
        return archive.resultCode
    }
}
