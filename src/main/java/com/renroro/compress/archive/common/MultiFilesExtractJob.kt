/*
 * Extracts a list of archives one after another, with the work running on the job thread and every
 * dialog and notification posted to the main thread. runJob walks the files, resets the
 * per-archive password state and hands each archive to extractArchive. That method either extracts
 * directly or, for tar archives when a setting is on, first unpacks the outer layer into a cache
 * directory and extracts the first file found there. Extraction lists entries through
 * openCallback, then extracts with progressCallback. Both callbacks block the worker on a
 * CountDownLatch while a dialog collects a password, an overwrite choice or a bad-path decision,
 * and they store the answers in job fields that later entries and archives reuse.
 */
package com.renroro.compress.archive.common

import androidx.fragment.app.FragmentActivity

import com.renroro.compress.model.SZFile
import com.renroro.filecontrolmanager.RenroroApplication
import com.renroro.filecontrolmanager.MainActivity
import com.renroro.filecontrolmanager.ekiaxmodule.activity.RenroroSettingActivity
import com.renroro.filecontrolmanager.ekiaxmodule.archive.ArchiveJobMode
import com.renroro.filecontrolmanager.ekiaxmodule.archive.ErrorListDialog
import com.renroro.filecontrolmanager.ekiaxmodule.archive.OverwriteMode
import com.renroro.filecontrolmanager.ekiaxmodule.archive.PasswordDialogFragment
import com.renroro.filecontrolmanager.ekiaxmodule.archive.SimpleMessageDialog
import com.github.dalvavel.ExtractBean
import com.github.dalvavel.OpenArchive
import com.github.dalvavel.DalvaVelApi

import com.ekia.files.farchiver.R

import com.github.dalvavel.ExtractCallback
import com.github.dalvavel.OpenCallback

import renroro.ArchiveJob
import renroro.FileFilter
import renroro.FileUtil
import renroro.MainThreadRunner
import renroro.NotificationHelper
import renroro.OverwriteDialog
import renroro.PathNormalizer
import renroro.PathUtil
import renroro.StorageDirs
import renroro.ToastUtil

import java.util.concurrent.CountDownLatch

import kotlin.jvm.internal.Ref

/**
 * The overwrite settings passed in here seed askOverwrite, and the dialog can change them during
 * the run, so one choice can carry across the rest of the batch.
 */
class MultiFilesExtractJob(
    private val files: List<String>,
    private val outPath: String,
    val context: FragmentActivity,
    private val createFolderPerArchive: Boolean,
    private var overwriteMode: OverwriteMode,
    private var rememberOverwrite: Boolean,
    private var extractCommand: Boolean
) : ArchiveJob() {
    /**
     * This is the path of the archive now being processed. It labels the password dialog and each
     * error entry, and it is handed to FileUtil.countFiles when the library reports no total.
     */
    var currentFile = ""
        private set

    /**
     * These are the entries of the most recently listed archive, replaced for each archive.
     * askOverwrite looks an entry up by prepending "/" to the name the library reports.
     */
    private var fileMap: Map<String, SZFile>? = null
    private var fileCount = 0L
    /**
     * password, rememberPassword and passwordProvided are shared by both callbacks, so a password
     * typed while listing is returned again during extraction without a second dialog.
     */
    var password: String? = null
    var rememberPassword = false
    var passwordProvided = false
    /**
     * This stays null until the bad-path dialog is dismissed with its box checked. After that it
     * answers every later bad path and takes precedence over fileDecisions.
     */
    var applyToAll: Boolean? = null
    /**
     * Maps a path to the bad-path answer given for it, where true means NEED_RENAME_BAD_PATH is
     * returned.
     */
    val fileDecisions: MutableMap<String, Boolean> = LinkedHashMap()
    override fun getJobMode() = ArchiveJobMode.MULTI_EXTRACT

    val baseOutPath: String = outPath

    var showArchiveName = true
        private set

    init {
        // Starts as the number of archives, but setTotal and openSetTotal overwrite it with each
        // archive's own total once extraction begins.
        total = files.size.toLong()
        this.outputPaths.add(PathUtil.join(outPath, id.toString()))
    }

    override fun runJob(): Int {
        startProgressDialog()
        var extracted = 0
        for ((i, file) in files.withIndex()) {
            currentFile = file
            val statusText = "${PathUtil.getFileName(file)}(${i + 1}/${files.size})"
            updateCurrentFile(statusText, 0, 257)
            // The cancel check comes after the status update. When a batch is cancelled, extracted
            // stays below files.size, so the success toast is not shown.
            if (isCancelled) break
            val bean = ExtractBean(file, outPath, null, extractCommand)
            // Unless the user ticked "remember" in the password dialog (rememberPassword), each
            // archive starts without a password, so a password typed for one archive is not reused
            // for the next.
            if (!rememberPassword) {
                password = null
                passwordProvided = false
            }
            // Posted with a 500 ms delay. The notification then becomes determinate and shows i +
            // 1 of the total, for example "2/3" for the second of three archives.
            MainThreadRunner.postDelayed({ updateProgressDialog(i) }, 500)
            if (extractArchive(bean, createFolderPerArchive)) extracted++
        }
        // The success toast appears only when every archive of the batch was extracted (none
        // failed, the batch was not cancelled) and none added an error.
        if (extracted == files.size && errors.isEmpty()) {
            ToastUtil.show(R.string.extract_success)
        } else if (errors.isNotEmpty()) {
            val list = errors.toList()
            MainThreadRunner.post { ErrorListDialog.show(context, list, outPath) }
        }
        // History is recorded whatever the outcome. The method returns 0 in every case, and
        // results reach the user only through the toast or the error dialog.
        MainThreadRunner.postDelayed({ recordHistory() }, 500)
        return 0
    }

    private fun extractArchive(bean: ExtractBean, createFolder: Boolean): Boolean =
        if (RenroroSettingActivity.isPreviewDoubleArchiveEnabled() && isTarArchive(bean.file)) {
            extractViaTempList(bean, createFolder)
        }else {
            extractFromArchive(bean, bean.file, createFolder)
        }

    private fun extractFromArchive(
        bean: ExtractBean,
        path: String,
        createFolder: Boolean = false,
        cleanup: String = ""
    ): Boolean {
        // listJob is used here only to carry bean.password into the ExtractBean built below.
        val listJob = ListArchiveJob(path, MainActivity.getInstance())
        listJob.password = bean.password
        listJob.showArchiveName = true
        // When the password is remembered it is offered at open time. Otherwise an empty string is
        // passed, and openCallback.cryptoGetTextPassword asks the user only if the library
        // requests a password.
        val archive = if (rememberPassword) {
            DalvaVelApi.listArchiver(path, password, openCallback)
        } else {
            DalvaVelApi.listArchiver(path, "", openCallback)
        }
        if (archive != null) {
            if (archive.resultCode == 0) {
                val map = archive.readArchiveItems()
                // The listing archive is closed as soon as its items are read, and extraction
                // opens path again below.
                archive.close()
                fileMap = map
                // For a normal extract only entries with isFile are passed by index, so directory
                // entries are left to be created implicitly. For the extract command, indices is
                // null and the whole archive is extracted.
                val indices = if (!bean.isExtractCommand) {
                    map.filterValues { it.isFile }.values.map { it.index }.toIntArray()
                } else {
                    null
                }
                // outPath becomes outPath joined with the file name of bean.file's output stem,
                // then normalized. On the temp-list route bean.file is still the outer archive, so
                // the folder is named after the outer archive, not the inner one.
                if (createFolder) {
                    val newName = PathUtil.getOutputStem(bean.file)
                    bean.outPath = PathUtil.join(bean.outPath, PathUtil.getFileName(newName))
                    bean.outPath = PathNormalizer.normalize(bean.outPath)
                }
                // path can be an inner archive inside the temp directory while bean.file stays the
                // outer archive. Because of that, errors always name the archive the user chose.
                val extractBean = ExtractBean(path, bean.outPath, listJob.password, bean.isExtractCommand)
                var openedArchive: OpenArchive? = null
                val result: Int = if (indices == null) {
                    DalvaVelApi.extract(extractBean, progressCallback)
                } else {
                    // Only the index route opens an OpenArchive, so only that route needs the
                    // close below. A nonzero resultCode from the open becomes result without any
                    // extraction taking place.
                    openedArchive = DalvaVelApi.openInArchive(extractBean, progressCallback)!!
                    if (openedArchive.resultCode == 0) {
                        openedArchive.inArchive.extract(indices, false)
                    } else {
                        openedArchive.resultCode
                    }
                }
                openedArchive?.close()
                if (result == 0) {
                    // cleanup is non-empty only when called from extractViaTempList, and then it
                    // holds the temp directory, which is passed to FileUtil.scanFile after a
                    // successful extraction.
                    if (cleanup.isNotEmpty()) {
                        FileUtil.scanFile(
                            RenroroApplication.getInstance(),
                            cleanup
                        )
                    }
                    return true
                } else {
                    // When openedArchive exists its own error message is used; otherwise result is
                    // turned into a message. A null archive adds no error but still returns false.
                    val message = if (openedArchive == null) getErrorMessage(result) else getArchiveErrorMessage(openedArchive)
                    errors.add("${bean.file}\n$message")
                }
            } else {
                // The listing opened but reported a nonzero resultCode. The archive's own message
                // is recorded, and the method falls through to return false.
                archive.close()
                errors.add("${bean.file}\n${getArchiveErrorMessage(archive)}")
            }
        }
        return false
    }

    private fun extractViaTempList(bean: ExtractBean, createFolder: Boolean): Boolean {
        // The directory name is the base name followed directly by the current milliseconds with
        // no separator, so repeated runs on the same archive do not share a directory.
        val tempDir = StorageDirs.cacheDir + "/" + PathUtil.getBaseName(bean.file) + System.currentTimeMillis()
        // The extract-command flag is true, so the whole outer archive is unpacked into the temp
        // directory without a listing step.
        val listBean = ExtractBean(bean.file, tempDir, null, true)

        try {
            val result = DalvaVelApi.extract(listBean, progressCallback)
            if (result == 0) {
                val files = FileUtil.listFiles(tempDir, FileFilter.ALL)
                if (files.isNotEmpty()) {
                    // Only the first entry FileUtil.listFiles returns is treated as the inner
                    // archive, and any other files in the temp directory are ignored.
                    val innerArchive = files[0]?.path
                    if (innerArchive != null) {
                        // This return still runs the finally block, so the temp directory is
                        // removed only after the inner extraction has finished.
                        return extractFromArchive(bean, innerArchive, createFolder, tempDir)
                    }
                }
            }
        } finally {
            // The temp dir goes whether or not either stage succeeded.
            FileUtil.delete(RenroroApplication.getInstance(), tempDir)
        }
        return false
    }

    fun getFileMap(): Map<String, SZFile>? = fileMap

    /**
     * The notification starts indeterminate with "0/n", and updateProgressDialog switches it to a
     * determinate count.
     */
    private fun startProgressDialog() {
        MainThreadRunner.post {
            NotificationHelper.showProgress(
                this@MultiFilesExtractJob,
                service.getString(R.string.extract),
                "0/${files.size}",
                subText = service.getString(R.string.background),
                actionLabel = service.getString(R.string.cancel),
                total = 100,
                completed = 0,
                indeterminate = true
            )
        }
    }

    private fun updateProgressDialog(index: Int) {
        NotificationHelper.showProgress(
            this@MultiFilesExtractJob,
            service.getString(R.string.extract),
            "${index + 1}/${files.size}",
            subText = service.getString(R.string.background),
            actionLabel = service.getString(R.string.cancel),
            total = files.size,
            completed = index + 1,
            indeterminate = false
        )
    }

    private fun recordHistory() {
        service.history.record(id)
    }

    /**
     * Passed to every extraction call. Answers gathered through its dialogs are written back to
     * job fields so they outlive the current archive.
     */
    private val progressCallback: ExtractCallback = object : ExtractCallback {

        override fun messageError(message: String?): Long {
            // A null message adds nothing. Each non-null message is recorded with the current
            // archive path on the line above it.
            message?.let { errors.add("$currentFile\n$it") }
            return super.messageError(message)
        }

    // Unlike openCallback's version, this one suspends progress before showing the dialog. The
    // worker waits until passwordCallback counts the latch down, and an interrupt makes it return
    // null.
    override fun cryptoGetTextPassword(): String? {
            if (rememberPassword || passwordProvided) return password
            val latch = CountDownLatch(1)
            suspendProgress()
            MainThreadRunner.post {
                val dialog = PasswordDialogFragment.newInstance(context)
                if (showArchiveName) {
                    dialog.message = currentFile
                }
                dialog.passwordCallback = { pwd ->
                    password = pwd
                    passwordProvided = true
                    rememberPassword = dialog.isRememberChecked
                    latch.countDown()
                }
            }
            return try {
                latch.await()
                password
            } catch (e: InterruptedException) {
                null
            }
        }

        override fun askOverwrite(
            existName: String,
            existSize: Long,
            newName: String,
            newSize: Long
        ): Long {
            // When cancelled this returns 1 at once, the same value returned for a cancelled
            // dialog or an interrupt below.
            if (isCancelled) return 1L

            // 检查是否已设置记住选项
            if (rememberOverwrite) {
                when (overwriteMode) {
                    OverwriteMode.SKIP -> return 3L
                    OverwriteMode.AUTO_RENAME -> return 6L
                    OverwriteMode.OVERWRITE -> return 5L
                    else -> {}
                }
            }

            val latch = CountDownLatch(1) // 创建CountDownLatch实例

            val cancelled = Ref.BooleanRef()

            // The new file's time and size come from the listed entry when fileMap holds it.
            // Otherwise the time falls back to 0 and the size to the newSize the library passed.
            val existTime = FileUtil.getFileObject(existName).lastModifiedTime
            val newFile = fileMap?.get("/$newName")
            val newTime: Long = newFile?.time ?: 0L
            val newFileSize: Long = newFile?.length() ?: newSize
            suspendProgress()
            MainThreadRunner.post {
                showOverwriteDialog(
                    OverwriteDialog.Info(
                        existName,
                        existSize,
                        existTime,
                        newName,
                        newFileSize,
                        newTime
                    ),
                    cancelled,
                    latch
                )
            }
            // 等待异步操作完成
            try {
                latch.await()
            } catch (e: InterruptedException) {
                return 1L
            }
            if (cancelled.element) return 1L
            // overwriteMode here is the mode chosen in the dialog, which showOverwriteDialog has
            // just stored. Any mode outside the three listed returns 1, the same as a cancel.
            return when (overwriteMode) {
                OverwriteMode.OVERWRITE -> 4L
                OverwriteMode.SKIP -> 3L
                OverwriteMode.AUTO_RENAME -> 6L
                else -> 1L
            }
        }

        // Ordinary operations only update the status line and report cancellation. Only the
        // NEED_RENAME_BAD_PATH mode reaches the dialog logic below.
        override fun prepareOperation(path: String?, isDirectory: Int, askExtractMode: Int): Long {
            if (askExtractMode != DalvaVelApi.NEED_RENAME_BAD_PATH) {
                updateCurrentFile(path, isDirectory, askExtractMode)
                return if (isCancelled) 1L else 0L
            }
            val decision = fileDecisions[path]
            // applyToAll is checked before the per-path decision, so a checked box overrides
            // answers stored earlier for single paths.
            applyToAll?.let { return if (it) DalvaVelApi.NEED_RENAME_BAD_PATH.toLong() else 0L }
            decision?.let { return if (it) DalvaVelApi.NEED_RENAME_BAD_PATH.toLong() else 0L }
            suspendProgress()
            val latch = CountDownLatch(1)
            // The default value of 0 is what gets returned when the user leaves asking enabled.
            val result = Ref.LongRef()
            MainThreadRunner.post {
                val dialog = SimpleMessageDialog.newInstance(
                    MainActivity.getInstance(),
                    RenroroApplication.getInstance().getString(R.string.bad_path_detect),
                    RenroroApplication.getInstance().getString(R.string.bad_path_message),
                    path, true
                )
                // result keeps its default of 0 unless asking was switched off, in which case it
                // becomes NEED_RENAME_BAD_PATH. The same choice is stored for this path and, if the box was
                // checked, for all later paths.
                dialog.dismissCallback = Runnable {
                    if (!dialog.askEnabled) {
                        result.element = DalvaVelApi.NEED_RENAME_BAD_PATH.toLong()
                    }
                    // Remember the choice for this path so the dialog is not shown again for it.
                    if (path != null) {
                        fileDecisions[path] = dialog.askEnabled.not()
                    }
                    if (dialog.checked) applyToAll = dialog.askEnabled.not()
                    latch.countDown()
                }
            }
            // The worker blocks here until dismissCallback runs on the main thread.
            latch.await()
            return result.element
        }


        override fun checkBreak(): Long {
            return if (isCancelled) 1L else 0L
        }

        override fun openSetCompleted(files: Long, bytes: Long) =
            if (isCancelled) 1L else 0L

        override fun openSetTotal(files: Long, bytes: Long): Long {
            if (isCancelled) return 1L
            // A positive bytes value becomes the total. Otherwise the total falls back to the file
            // count for currentFile, and the job's total is replaced in both cases.
            fileCount = if (bytes > 0) bytes else FileUtil.countFiles(currentFile)
            this@MultiFilesExtractJob.total = fileCount
            return 0
        }

        override fun setTotal(total: Long): Long {
            if (isCancelled) return 1L
            // Follows the same rule as openSetTotal. For example, setTotal(0) makes the total
            // whatever FileUtil.countFiles returns for currentFile.
            fileCount = if (total > 0) total else FileUtil.countFiles(currentFile)
            this@MultiFilesExtractJob.total = fileCount
            return 0
        }

        override fun setCompleted(completed: Long): Long {
            // The completed value is stored even after cancellation, and the cancellation is then
            // reported by the returned 1.
            this@MultiFilesExtractJob.completed = completed
            return if (isCancelled) 1L else 0L
        }

        // Per-entry results, finish and the final result are accepted with 0, so failures reach
        // errors only through messageError or a nonzero return from extract.
        override fun setOperationResult(operationResult: Int, encrypted: Int): Long {
            return 0
        }

        override fun finished(): Long {
            return 0
        }

        override fun extractResult(result: Long): Long {
            return 0
        }

        // Stores the apply-to-all flag and the chosen mode in the job. The next askOverwrite can
        // then answer from rememberOverwrite without showing a dialog.
        private fun showOverwriteDialog(
            info: OverwriteDialog.Info,
            cancel: Ref.BooleanRef,
            latch: CountDownLatch
        ) {
            val dialog = OverwriteDialog.newInstance(context, info)
            dialog.dismissCallback = Runnable {
                // 保存是否记住选择
                rememberOverwrite = dialog.isApplyToAll
                // 保存用户选择的模式
                overwriteMode = dialog.selectedMode
                cancel.element = dialog.isCancelled
                // 标记此操作完成
                latch.countDown()
            }
        }
    }


    /**
     * Used only while listing each archive. Unlike progressCallback, its password prompt does not
     * call suspendProgress first.
     */
    private val openCallback: OpenCallback = object : OpenCallback {
        override fun cryptoGetTextPassword(): String? {
            if (passwordProvided || rememberPassword) return password
            val latch = CountDownLatch(1)
            MainThreadRunner.post {
                val dialog = PasswordDialogFragment.newInstance(context)
                if (showArchiveName) {
                    dialog.message = currentFile
                }
                dialog.passwordCallback = { pwd ->
                    password = pwd
                    passwordProvided = true
                    rememberPassword = dialog.isRememberChecked
                    latch.countDown()
                }
            }
            return try {
                latch.await()
                password
            } catch (e: InterruptedException) {
                null
            }
        }

        override fun messageError(message: String?): Long {
            message?.let { errors.add("$currentFile\n$it") }
            return super.messageError(message)
        }

        override fun openSetCompleted(files: Long, bytes: Long) =
            if (isCancelled) 1L else 0L

        // Returns 0 even when the job is cancelled. Cancellation during listing still surfaces
        // through openSetCompleted, checkBreak and finished.
        override fun openSetTotal(files: Long, bytes: Long) = 0L

        override fun checkBreak(): Long {
            return if (isCancelled) 1L else 0L
        }

        // Returning 1 when cancelled lets the library see cancellation once opening ends, not only
        // through checkBreak.
        override fun finished() = if (isCancelled) 1L else 0L
    }
}
