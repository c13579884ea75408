/*
 * Extracts or copies archive entries on a worker thread, with the engine driving the work through
 * one shared ExtractCallback. Whenever the engine needs an answer (an overwrite, a bad path, a
 * password), the callback posts a dialog to the main thread and blocks on a CountDownLatch until
 * the dialog's dismiss callback records the answer and counts down. Answers are stored in the
 * job's mutable fields (overwriteMode, applyOverwriteMode, overwriteForAll, fileDecisions,
 * password), so later callbacks in the same job reuse them instead of asking again. runJob uses an
 * opened archive when indices are given and the one-shot extract call otherwise.
 */
package com.renroro.compress.archive.common

import androidx.fragment.app.FragmentActivity
import com.ekia.files.farchiver.R
import com.renroro.compress.model.SZFile
import com.renroro.filecontrolmanager.RenroroApplication
import com.renroro.filecontrolmanager.MainActivity
import com.renroro.filecontrolmanager.ekiaxmodule.archive.ArchiveJobMode
import com.renroro.filecontrolmanager.ekiaxmodule.archive.OverwriteMode
import com.renroro.filecontrolmanager.ekiaxmodule.archive.PasswordDialogFragment
import com.renroro.filecontrolmanager.ekiaxmodule.archive.SimpleMessageDialog
import com.github.dalvavel.ExtractBean
import com.github.dalvavel.OpenArchive
import com.github.dalvavel.DalvaVelApi
import com.github.dalvavel.ExtractCallback
import renroro.ArchiveJob
import renroro.FileUtil
import renroro.MainThreadRunner
import renroro.OverwriteDialog
import renroro.PathNormalizer
import renroro.PathUtil
import renroro.NotificationHelper
import renroro.ProgressMath
import java.util.concurrent.CountDownLatch

/**
 * Extracts (or copies) files out of an archive, asking about overwrites and passwords through
 * dialogs raised on the main thread.
 *
 * @param indices entry indices to extract or copy through an opened archive; null extracts the whole archive
 * @param copyPath when non-null the selected entries are copied to this path instead of extracted
 */
class ExtractJob @JvmOverloads constructor(
    private val bean: ExtractBean,
    val context: FragmentActivity,
    private val indices: IntArray? = null,
    val files: Map<String, SZFile>? = null,
    var overwriteMode: OverwriteMode = OverwriteMode.DECISION,
    var applyOverwriteMode: Boolean = false,
    val showArchiveName: Boolean = false,
    private val copyPath: String? = null,
    useArchiveFolder: Boolean = false
) : ArchiveJob() {

    /**
     * Seeded from the bean, so a password supplied up front means cryptoGetTextPassword never
     * shows a dialog.
     */
    var password: String? = bean.password
    var passwordEntered = false
    /**
     * Null until a bad-path dialog is closed with its checkbox checked; after that it answers
     * every later bad-path entry.
     */
    var overwriteForAll: Boolean? = null
    /**
     * Keyed by the file name the engine reports; true means NEED_RENAME_BAD_PATH was answered for
     * that file, false means 0L.
     */
    val fileDecisions = mutableMapOf<String, Boolean>()
    /**
     * Denominator for the percentage in setCompleted; it stays 0 until openSetTotal or setTotal
     * runs.
     */
    private var totalBytes = 0L

    init {
        jobMode = if (bean.isExtractCommand) ArchiveJobMode.EXTRACT else ArchiveJobMode.COPY
        // Computed from outPath and the job id before the archive-folder step below, so this
        // recorded path does not include that folder.
        outputPaths.add(PathUtil.join(bean.outPath, id.toString()))
        if (useArchiveFolder) {
            val folder = PathUtil.getBaseName(bean.file)
            // outPath becomes outPath joined with the archive's base name, then normalized, and
            // the engine later reads the rewritten bean.
            bean.outPath = PathUtil.join(bean.outPath, folder)
            bean.outPath = PathNormalizer.normalize(bean.outPath)
        }
    }

    /**
     * Captured once from bean.file at construction time.
     */
    val archivePath: String = bean.file

    /**
     * Callback from the archive engine: answers overwrite and bad-path questions, supplies the
     * password and reports progress.
     */
    private val callback: ExtractCallback = object : ExtractCallback {
        override fun askOverwrite(
            existName: String, existSize: Long,
            newName: String, newSize: Long
        ): Long {
            // A cancelled job answers 1L without showing any dialog.
            if (isCancelled) {
                return 1L
            }
            // A previous overwrite answer applies to the whole extraction when "apply to all" was chosen.
            if (applyOverwriteMode) {
                // Any other mode, such as DECISION, falls through and shows the dialog even when
                // apply-to-all is set.
                when (overwriteMode) {
                    OverwriteMode.SKIP -> return 3L
                    OverwriteMode.AUTO_RENAME -> return 6L
                    OverwriteMode.OVERWRITE -> return 5L
                    else -> {}
                }
            }
            val latch = CountDownLatch(1)
            var cancelled = false
            val existingTime = FileUtil.getFileObject(existName).lastModifiedTime
            // The files map is keyed by the entry name with a leading slash; when an entry is
            // found, the dialog shows its size and time, otherwise it shows the engine's newSize
            // and a time of 0.
            val incoming: SZFile? = files?.get("/$newName")
            val newFileTime = incoming?.time ?: 0L
            val sizeFromArchive = if (incoming != null) incoming.length() else newSize

            val info = OverwriteDialog.Info(existName, existSize, existingTime, newName, sizeFromArchive, newFileTime)
            // Progress is suspended while the job waits for the user.
            suspendProgress()
            MainThreadRunner.post {
                val dialog = OverwriteDialog.newInstance(context, info)
                // The dialog writes its results into the shared fields, and the countDown/await
                // pair makes those writes visible to the engine thread after await returns.
                dialog.dismissCallback = Runnable {
                    applyOverwriteMode = dialog.isApplyToAll
                    overwriteMode = dialog.selectedMode
                    cancelled = dialog.isCancelled
                    latch.countDown()
                }
            }
            try {
                // Block this (engine) thread until the dialog resolves on the main thread.
                latch.await()
            } catch (e: InterruptedException) {
                // The interrupt ends the wait with 1L, the same value a cancelled job returns.
                return 1L
            }
            if (cancelled) {
                return 1L
            }
            // If the user chose apply-to-all, applyOverwriteMode is now true, so later calls skip
            // the dialog through the check above.
            return when (overwriteMode) {
                OverwriteMode.SKIP -> 3L
                OverwriteMode.AUTO_RENAME -> 6L
                OverwriteMode.OVERWRITE -> 4L
                else -> 1L
            }
        }

        override fun messageError(message: String?): Long {
            if (message != null) {
                // Messages are collected into errors before the default handling runs.
                errors.add(message)
            }
            return super.messageError(message)
        }

        override fun extractResult(value: Long): Long = 0L

        // Only reports cancellation; completed counts during opening are not forwarded to the
        // progress.
        override fun openSetCompleted(files: Long, bytes: Long): Long =
            if (isCancelled) 1L else 0L

        override fun openSetTotal(files: Long, bytes: Long): Long {
            return if (isCancelled) {
                1L
            } else {
                val fileSize = FileUtil.getFileSize(bean.file)
                // Takes the larger of the engine's byte count and the archive file size, e.g.
                // bytes 0 with a 5000-byte file gives 5000, and bytes 12000 gives 12000.
                totalBytes = if (bytes > fileSize) bytes else fileSize
                this@ExtractJob.setTotal(totalBytes)
                0L
            }
        }

        override fun prepareOperation(fileName: String?, isDirectory: Int, askExtractMode: Int): Long {
            // NEED_RENAME_BAD_PATH flags an entry with a bad path; the user decides per file or for all of them.
            if (askExtractMode == DalvaVelApi.NEED_RENAME_BAD_PATH && fileName != null) {
                // Checked only after the for-all answer, which takes precedence over any per-file
                // entry.
                val canWriteDecision = fileDecisions[fileName]
                // A for-all answer is also written into fileDecisions for this file.
                if (overwriteForAll != null) {
                    return if (overwriteForAll!!) {
                        fileDecisions[fileName] = true
                        DalvaVelApi.NEED_RENAME_BAD_PATH.toLong()
                    } else {
                        fileDecisions[fileName] = false
                        0L
                    }
                } else if (canWriteDecision != null) {
                    return if (canWriteDecision) DalvaVelApi.NEED_RENAME_BAD_PATH.toLong() else 0L
                }
                suspendProgress()
                val latch = CountDownLatch(1)
                // Stays 0L unless the dialog closes with isAskEnabled false, which answers NEED_RENAME_BAD_PATH
                // and records true for this file.
                var decision = 0L
                MainThreadRunner.post {
                    // The dialog is attached to MainActivity's instance rather than to this job's
                    // context.
                    val mainActivity = MainActivity.getInstance()
                    val title = RenroroApplication.getInstance().getString(R.string.bad_path_detect)
                    val message = RenroroApplication.getInstance().getString(R.string.bad_path_message)
                    val dialog = SimpleMessageDialog.newInstance(mainActivity, title, message, fileName, true)
                    dialog.dismissCallback = Runnable {
                        if (!dialog.askEnabled) {
                            decision = DalvaVelApi.NEED_RENAME_BAD_PATH.toLong()
                        }
                        fileDecisions[fileName] = !dialog.askEnabled
                        // A checked box turns this one answer into the for-all answer for every
                        // later bad-path entry.
                        if (dialog.checked) {
                            overwriteForAll = !dialog.askEnabled
                        }
                        latch.countDown()
                    }
                }
                // There is no catch here, so an interrupt propagates out of the callback instead
                // of returning a value.
                latch.await()
                return decision
            } else {
                // Ordinary entries only update the current file name and report cancellation.
                updateCurrentFile(fileName, isDirectory, askExtractMode)
                return if (isCancelled) 1L else 0L
            }
        }

        override fun setOperationResult(operationResult: Int, encrypted: Int): Long = 0L

        override fun setTotal(total: Long): Long {
            if (isCancelled) {
                return 1L
            } else {
                // A total of zero or less falls back to the archive size, e.g. total 0 with a
                // 2048-byte file gives 2048.
                totalBytes = if (total <= 0) FileUtil.getFileSize(bean.file) else total
                this@ExtractJob.setTotal(totalBytes)
            }
            return 0
        }

        override fun setCompleted(complete: Long): Long {
            this@ExtractJob.setCompleted(complete)

            val newPercent = ProgressMath.percent(complete, totalBytes)
            // The notification is rebuilt only when the percentage rises, not on every engine
            // callback.
            if (newPercent > percent) {
                percent = newPercent
                // Both the maximum and the progress are divided by 100 and truncated to Int, e.g.
                // totalBytes 5,000,000 and complete 2,500,000 give 50000 and 25000.
                NotificationHelper.showProgress(
                    this@ExtractJob,
                    service.getString(R.string.archive_progress_title, PathUtil.getFileName(bean.file)), "$percent%",
                    if (jobMode == ArchiveJobMode.EXTRACT_TAR) service.getString(R.string.tar_progress_text)
                    else service.getString(
                        R.string.archive_progress_text
                    ), service.getString(R.string.archive_progress_action),
                    (totalBytes / 100).toInt(), (complete / 100).toInt(), false
                )
            }

            return if (isCancelled) 1L else 0L
        }

        override fun finished(): Long = 0L

        override fun cryptoGetTextPassword(): String? {
            // Ask for the password at most once per job.
            if (passwordEntered || password != null) {
                return password
            }
            val latch = CountDownLatch(1)
            suspendProgress()
            MainThreadRunner.post {
                val dialog = PasswordDialogFragment.newInstance(context)
                if (showArchiveName) {
                    dialog.message = bean.file
                }
                dialog.passwordCallback = { value: String? ->
                    passwordEntered = true
                    password = value
                    latch.countDown()
                }
            }
            try {
                latch.await()
            } catch (e: InterruptedException) {
                // An interrupted wait returns null and leaves password and passwordEntered
                // unchanged.
                return null
            }
            return password
        }

        override fun checkBreak(): Long {
            return if (isCancelled) 1L else 0L
        }
    }

    /**
     * Posted because the notification is built on the main thread, while runJob runs on the worker
     * thread.
     */
    private fun showProgress() {
        MainThreadRunner.post {
            buildProgressDialog(this)
        }
    }

    private fun buildProgressDialog(job: ExtractJob) {
        // Initial notification with a maximum of 100 and a progress of 0, passing true as the last
        // flag, where setCompleted passes false.
        NotificationHelper.showProgress(
            job,
            service.getString(R.string.archive_progress_title, PathUtil.getFileName(bean.file)), "$percent%",
            if (jobMode == ArchiveJobMode.EXTRACT_TAR) service.getString(R.string.tar_progress_text)
            else service.getString(R.string.archive_progress_text), service.getString(R.string.archive_progress_action), 100, 0, true
        )
    }

    override fun runJob(): Int {
        showProgress()
        suspendProgress()
        // Selected entries go through an opened archive, whole-archive extractions go through the
        // one-shot call. Both share the same callback.
        var archive: OpenArchive? = null
        try {
            val result = if (indices != null) {
                // If openInArchive returns null, !! throws before archive is assigned, so the
                // finally block has nothing to close.
                archive = DalvaVelApi.openInArchive(bean, callback)!!
                var res = archive.resultCode
                // Extraction or copy runs only when opening returned 0; otherwise the opening code
                // is the result.
                if (res == 0) {
                    res = if (copyPath == null) {
                        archive.inArchive.extract(indices, false)
                    } else {
                        archive.inArchive.copy(indices, false, copyPath)
                    }
                }
                res
            } else {
                DalvaVelApi.extract(bean, callback)
            }
            if (archive != null) {
                // The final code is stored on the archive before it is closed and handed to
                // releaseArchive.
                archive.resultCode = result
            }
            return result
        } finally {
            if (archive != null) {
                // Only the opened-archive path holds an archive to close; the one-shot call leaves
                // archive null. It is closed and released also when the engine call or a dialog
                // wait throws.
                archive.close()
                releaseArchive(archive)
            }
        }
    }
}
