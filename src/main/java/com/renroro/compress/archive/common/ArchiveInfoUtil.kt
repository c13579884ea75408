/*
 * Helpers that turn archive-library result codes and error texts into localized messages and
 * toasts, read an opened archive's items into a path-keyed map and tree of SZFile, and start
 * extraction. startExtraction either runs listAndExtract directly, or first runs extractTarArchive
 * to unpack a compound tar into a timestamped cache directory. In the second case, listAndExtract
 * then runs on the first file found there. listAndExtract starts a ListArchiveJob, reads the
 * opened archive's items, then builds and starts an ExtractJob on the main thread with
 * TarExtractCallback attached. The message helpers share errorMessages and archiveErrorPatterns,
 * whose positions are read by index.
 */
package com.renroro.compress.archive.common

import com.ekia.files.farchiver.R
import com.renroro.compress.archive.CreateArchiveFormat
import com.renroro.compress.model.SZFile
import com.renroro.filecontrolmanager.RenroroApplication
import com.renroro.filecontrolmanager.MainActivity
import com.renroro.filecontrolmanager.ekiaxmodule.activity.RenroroSettingActivity
import com.renroro.filecontrolmanager.ekiaxmodule.archive.ArchiveJobMode
import com.renroro.filecontrolmanager.ekiaxmodule.archive.ArchiveProgressDialogFragment
import com.renroro.filecontrolmanager.ekiaxmodule.archive.OverwriteMode
import com.github.dalvavel.ArchiveFormat
import com.github.dalvavel.DalvaVelApi
import com.github.dalvavel.ExtractBean
import com.github.dalvavel.OpenArchive
import com.github.dalvavel.PropID
import renroro.ArchiveJob
import renroro.ArchiveJobCallback
import renroro.ExtractCallback
import renroro.FileEntry
import renroro.FileFilter
import renroro.FileUtil
import renroro.MainThreadRunner
import renroro.PathUtil
import renroro.StorageDirs
import renroro.ToastUtil
import java.util.concurrent.ConcurrentHashMap

/**
 * Order matters: matchArchiveError maps each position to a message and stops at the first pattern
 * found. A text containing both "Headers Error" and "CRC Error" therefore gets the message for
 * index 1.
 */
private val archiveErrorPatterns = arrayOf(
    "Is not archive",
    "Headers Error",
    "Wrong password",
    "Unavailable start of archive",
    "Unconfirmed start of archive",
    "Unexpected end of archive",
    "There are data after the end of archive",
    "Unsupported method",
    "Unsupported feature",
    "Data Error",
    "CRC Error"
)

/**
 * Built once on first access, so the application instance must exist by then.
 * getArchiveErrorMessage reads index 1 directly, so reordering this list changes the
 * wrong-password text.
 */
val errorMessages: List<String> by lazy {
    listOf(
        RenroroApplication.getInstance().getString(R.string.db),
        RenroroApplication.getInstance().getString(R.string.dg),
        RenroroApplication.getInstance().getString(R.string.dd),
        RenroroApplication.getInstance().getString(R.string.de),
        RenroroApplication.getInstance().getString(R.string.da),
        RenroroApplication.getInstance().getString(R.string.d_)
    )
}

/**
 * Only five codes get their own text, and both "already exists" codes share one. Every other code,
 * including success, returns defaultMessage, whose default is read from resources on each call.
 */
fun getErrorMessage(
    resultCode: Int,
    defaultMessage: String = RenroroApplication.getInstance().getString(R.string.rc)
): String {
    return when (resultCode) {
        DalvaVelApi.NO_ENOUGH_MEMORY -> {
            RenroroApplication.getInstance().getString(R.string.dc)
        }
        DalvaVelApi.WRONG_PASSWORD -> {
            RenroroApplication.getInstance().getString(R.string.dg)
        }
        DalvaVelApi.TARGET_ARCHIVE_ALREADY_EXISTS,
        DalvaVelApi.ARCHIVE_ALREADY_EXISTS -> {
            RenroroApplication.getInstance().getString(R.string.d9)
        }
        DalvaVelApi.USER_STOP -> {
            RenroroApplication.getInstance().getString(R.string.df)
        }
        DalvaVelApi.ERROR_SEPARATOR -> {
            RenroroApplication.getInstance().getString(R.string.s5)
        }
        else -> defaultMessage
    }
}

@JvmOverloads
fun showErrorToast(
    resultCode: Int,
    defaultMessage: String = RenroroApplication.getInstance().getString(R.string.rc)
) {
    // A zero code counts as success and shows nothing. Any nonzero code, even an unmapped one,
    // shows getErrorMessage's text or the default.
    if (resultCode != 0) {
        ToastUtil.show(getErrorMessage(resultCode, defaultMessage))
    }
}

fun getArchiveErrorMessage(
    inArchive: OpenArchive,
    defaultMessage: String = RenroroApplication.getInstance().getString(R.string.rc)
): String {
    // Only FATAL_ERROR (code 2) and WRONG_PASSWORD are told apart here; every other code gets
    // getErrorMessage's text.
    return when (inArchive.resultCode) {
        DalvaVelApi.FATAL_ERROR -> {
            // The wrongPassword flag wins over message matching, so a fatal error with that flag
            // set never reaches matchArchiveError.
            if (inArchive.wrongPassword) {
                errorMessages[1]
            } else {
                matchArchiveError(inArchive.message, defaultMessage)
            }
        }
        DalvaVelApi.WRONG_PASSWORD -> {
            errorMessages[1]
        }
        else -> getErrorMessage(inArchive.resultCode, defaultMessage)
    }
}

@JvmOverloads
fun showArchiveErrorToast(
    inArchive: OpenArchive,
    defaultMessage: String = RenroroApplication.getInstance().getString(R.string.rc)
) {
    ToastUtil.show(getArchiveErrorMessage(inArchive, defaultMessage))
}

@JvmOverloads
fun attachResultToast(
    job: ArchiveJob,
    defaultSuccessMessage: String = RenroroApplication.getInstance().getString(R.string.d2)
) {
    // Only the final result is toasted. A failure uses showErrorToast's own default text, not
    // defaultSuccessMessage, and the open-archive step reports nothing.
    job.addCallback(object : ArchiveJobCallback() {
        override fun onResult(resultCode: Int) {
            if (resultCode == 0) {
                ToastUtil.show(defaultSuccessMessage)
            } else {
                showErrorToast(resultCode)
            }
        }

        override fun onOpenArchive(openArchiveResult: OpenArchive) {}
    })
}

fun buildArchivePath(originalPath: String?, archive: CreateArchiveFormat): String {
    // A null path yields an empty string instead of a path. Otherwise the archive goes in the same
    // parent directory as the original, named after its base name plus the format's extension.
    if (originalPath == null) {
        return ""
    }
    val baseName = PathUtil.getBaseName(originalPath)
    return PathUtil.join(PathUtil.getParentPath(originalPath), baseName + archive.extensionName)
}

/**
 * Only these five compound tar extensions are checked, with a case-sensitive endsWith. A path
 * matching none of them takes the plain listing route in startExtraction.
 */
fun isTarArchive(path: String): Boolean =
    path.endsWith(CreateArchiveFormat.TAR_GZIP.extensionName)
        || path.endsWith(CreateArchiveFormat.TAR_XZ.extensionName)
        || path.endsWith(CreateArchiveFormat.TAR_BZIP2.extensionName)
        || path.endsWith(CreateArchiveFormat.TAR_ZSTD.extensionName)
        || path.endsWith(CreateArchiveFormat.TAR_LZ4.extensionName)

/**
 * Depth-first walk with each directory added after its contents. For a directory "/a" holding file
 * "/a/b", the result is [b, a]. A plain file yields just itself, and children with a null path are
 * skipped.
 */
fun String.listArchiveFiles(): List<FileEntry> {
    val result = ArrayList<FileEntry>()
    if (FileUtil.isDirectory(this)) {
        FileUtil.listFiles(this, FileFilter.ALL)
            .forEach { it.path?.listArchiveFiles()?.let { result += it } }
    }
    result.add(FileUtil.getFileObject(this))
    return result
}

fun OpenArchive.readArchiveItems(): Map<String, SZFile> {
    // A failed open gives an empty map instead of throwing.
    if (resultCode != 0) {
        return emptyMap()
    }
    val result = ConcurrentHashMap<String, SZFile>()
    for (i in 0 until inArchive.numberOfItems) {
        var itemPath = inArchive.getItemPath(i)
        // Paths are keyed with a leading slash ("docs/a.txt" becomes "/docs/a.txt"), which
        // buildFileTree relies on when it cuts at '/'. Duplicate paths keep the later index.
        if (!itemPath.startsWith('/')) {
            itemPath = "/$itemPath"
        }
        val time = inArchive.getItemTime(i)
        val size = inArchive.getLongArchiveItemProperty(i, PropID.SIZE)
        val isDirectory = inArchive.itemIsDirectory(i)
        val item = SZFile(itemPath, size, isDirectory, i, false, time)
        result[itemPath] = item
    }
    // Single-stream formats report no item size, so the archive's own size is used
    val format = inArchive.archiveFormat
    if (format == ArchiveFormat.BZIP2.methodName
        || format == ArchiveFormat.XZ.methodName
        || format == ArchiveFormat.LZ4.methodName
        || format == ArchiveFormat.ZSTD.methodName
    ) {
        for (entry in result) {
            // Every item gets the same archive file size, which is looked up again for each entry.
            entry.value.setSize(FileUtil.getFileSize(archivePath))
        }
    }
    return result
}

fun ArchiveJobMode.getResultKeyName(resultCode: Int): String {
    // The receiver is unused; only resultCode decides the key. An unknown code such as 3 gives
    // "error_code_3".
    return when (resultCode) {
        DalvaVelApi.SUCCESS -> "success"
        DalvaVelApi.WARNING_ERROR -> "error_warning"
        DalvaVelApi.ARGUMENT_ERROR -> "error_argument"
        DalvaVelApi.NO_ENOUGH_MEMORY -> "error_memory"
        DalvaVelApi.WRONG_PASSWORD -> "error_password"
        DalvaVelApi.TARGET_ARCHIVE_ALREADY_EXISTS, DalvaVelApi.ARCHIVE_ALREADY_EXISTS -> "error_archive_exists"
        DalvaVelApi.USER_STOP -> "error_cancel"
        DalvaVelApi.ERROR_SEPARATOR -> "error_separator"
        else -> "error_code_$resultCode"
    }
}

// Adds missing parent directory entries, then links every entry to its parent under a "/" root
fun buildFileTree(itemsByPath: MutableMap<String, SZFile>) {
    val root = SZFile("/", 0L, true, -1, false, 0L)
    for (entry in itemsByPath) {
        var path = entry.key
        while (path.isNotEmpty()) {
            val lastModify = entry.value.lastModified()
            // Walks up one level per pass: "/a/b/c.txt" yields "/a/b", then "/a", then "", which
            // ends the loop. Missing directories are created with index -1, size 0 and the time of
            // the entry that first needed them.
            path = path.substring(0, path.lastIndexOf('/'))
            if (path.isNotEmpty() && itemsByPath[path] == null) {
                itemsByPath[path] = SZFile(
                    path,
                    0L,
                    true,
                    -1,
                    false,
                    lastModify
                )
            }
        }
    }
    for (entry in itemsByPath) {
        // A top-level key such as "/a" has '/' at position 0, so its parent is "" and it goes
        // under root without a setParent call.
        val parentPath = entry.key.substring(0, entry.key.lastIndexOf('/'))
        if (parentPath.isNotEmpty()) {
            val parent = itemsByPath[parentPath]
            parent?.attachChild(entry.value)
            entry.value.setParent(parent)
        } else {
            root.attachChild(entry.value)
        }
    }
    // The root is stored only after linking, so the loop above never attaches it to itself.
    itemsByPath["/"] = root
}

// Maps a known 7-Zip error text to a localized message
fun matchArchiveError(message: String, defaultMessage: String): String {
    // Matching is case-sensitive substring search in array order, and the first hit returns.
    // Indices 1, 3, 4, 6 and 9 share one message, as do 7 and 8.
    archiveErrorPatterns.forEachIndexed { index, pattern ->
        if (message.contains(pattern)) {
            return when (index) {
                0 -> RenroroApplication.getInstance().getString(R.string.db)
                1, 3, 4, 6, 9 -> RenroroApplication.getInstance().getString(R.string.da)
                2 -> RenroroApplication.getInstance().getString(R.string.dg)
                5 -> RenroroApplication.getInstance().getString(R.string.dd)
                7, 8 -> RenroroApplication.getInstance().getString(R.string.de)
                10 -> RenroroApplication.getInstance().getString(R.string.d_)
                else -> defaultMessage
            }
        }
    }
    return defaultMessage
}

private fun listAndExtract(
    extractBean: ExtractBean,
    archivePath: String,
    isExtractCommand: Boolean = false,
    cachePath: String = "",
    mode: OverwriteMode = OverwriteMode.DECISION,
    deleteAfter: Boolean = false,
    callback: ExtractCallback?
) {
    // Clears tar mode even in the tar flow, where extractTarArchive had set it to true before this
    // second stage.
    callback?.setTarMode(false)
    val activity = MainActivity.getInstance()
    val listArchiveJob = ListArchiveJob(archivePath, activity)
    listArchiveJob.addCallback(object : ArchiveJobCallback() {
        override fun onOpenArchive(openArchive: OpenArchive) {
            val resultCode = openArchive.resultCode
            // A failed open reports the code to the callback, shows a toast and creates no extract
            // job.
            if (resultCode != 0) {
                callback?.onResult(resultCode)
                showArchiveErrorToast(
                    openArchive,
                    RenroroApplication.getInstance().getString(R.string.d6)
                )
                return
            }
            val itemsByPath = openArchive.readArchiveItems()
            // Without an extract command, only file indices are passed and directory entries are
            // left out. With one, null is passed instead of a list.
            val indices = if (!extractBean.isExtractCommand) {
                val fileIndexList = ArrayList<Int>()
                for (entry in itemsByPath) {
                    if (entry.value.isFile) {
                        fileIndexList.add(entry.value.index)
                    }
                }
                fileIndexList.toIntArray()
            } else {
                null
            }
            // Reuses the password held by the list job after opening, so the extract stage needs
            // no second prompt.
            val bean = ExtractBean(
                archivePath, extractBean.outPath, listArchiveJob.password, extractBean.isExtractCommand
            )
            // The ExtractJob is built and started on the main thread. extractBean's flag chose the
            // indices above, while the isExtractCommand parameter goes to the job.
            MainThreadRunner.post {
                val activity = MainActivity.getInstance()
                val job = ExtractJob(
                    bean,
                    activity,
                    indices,
                    itemsByPath,
                    mode,
                    deleteAfter,
                    false,
                    null,
                    isExtractCommand
                )
                if (callback != null) {
                    job.addCallback(callback)
                    callback.onJobCreated(job.id)
                    // The item with the lowest index; an archive that lists no items reports none.
                    itemsByPath.entries.minByOrNull { it.value.index }
                        ?.let { callback.onFirstFile(it.key) }
                }
                // Added for every job, even the direct route. There cachePath is empty, so
                // TarExtractCallback deletes nothing.
                job.addCallback(TarExtractCallback(cachePath, callback, job))
                ArchiveJobService.startJob(job, RenroroApplication.getInstance())
            }
        }

        override fun onResult(operationResult: Int) {}
    })
    // Started only after its callback is registered, so onOpenArchive cannot be missed.
    ArchiveJobService.startJob(listArchiveJob, RenroroApplication.getInstance())
}

private fun extractTarArchive(
    extractBean: ExtractBean,
    isExtractCommand: Boolean,
    overwriteMode: OverwriteMode,
    deleteOnExit: Boolean,
    callback: ExtractCallback?
) {
    callback?.setTarMode(true)
    // The millisecond suffix gives each run its own cache directory under the same base name.
    val extractPath = PathUtil.join(
        StorageDirs.cacheDir,
        PathUtil.getBaseName(extractBean.file) + System.currentTimeMillis()
    )
    val bean = ExtractBean(extractBean.file, extractPath, null, true)
    val activity = MainActivity.getInstance()
    // This stage always overwrites and passes true where listAndExtract passes deleteAfter. The
    // caller's overwriteMode and deleteOnExit apply only to the second stage.
    val job = ExtractJob(
        bean,
        activity,
        null,
        null,
        OverwriteMode.OVERWRITE,
        true,
        false,
        null,
        false
    )
    job.jobMode = ArchiveJobMode.EXTRACT_TAR
    if (callback != null) {
        job.addCallback(callback)
        callback.onJobCreated(job.id)
    }
    job.addCallback(object : ArchiveJobCallback() {
        // A progress dialog is shown only when there is no external callback to report progress.
        override fun onStart() {
            MainThreadRunner.post {
                if (callback == null) {
                    ArchiveProgressDialogFragment.newInstance(job, MainActivity.getInstance(), false)
                }
            }
        }

        override fun onResult(resultCode: Int) {
            if (resultCode == 0) {
                // The unpacked tar inside the cache directory is extracted next
                val files = FileUtil.listFiles(extractPath, FileFilter.ALL)
                // Only the first listed file is extracted further. An empty cache directory ends
                // the flow with no call to the callback.
                if (files.isNotEmpty()) {
                    val firstFile: FileEntry? = files[0]
                    firstFile?.path?.let {
                        listAndExtract(
                            extractBean,
                            it,
                            isExtractCommand,
                            extractPath,
                            overwriteMode,
                            deleteOnExit,
                            callback
                        )
                    }
                }
            } else {
                // A failure here is forwarded, and the second stage never starts.
                callback?.onResult(resultCode)
            }
        }

        override fun onOpenArchive(openArchive: OpenArchive) {
            if (openArchive.resultCode != 0) {
                showArchiveErrorToast(
                    openArchive,
                    RenroroApplication.getInstance().getString(R.string.d6)
                )
            }
        }
    })
    ArchiveJobService.startJob(job, RenroroApplication.getInstance())
}

@JvmOverloads
fun startExtraction(
    extractBean: ExtractBean,
    isExtractCommand: Boolean = false,
    overwriteMode: OverwriteMode = OverwriteMode.DECISION,
    deleteOnExit: Boolean = false,
    callback: ExtractCallback? = null
) {
    // The tar route needs both the setting and a matching extension. Otherwise the archive is
    // listed and extracted as it is.
    if (RenroroSettingActivity.isPreviewDoubleArchiveEnabled() && isTarArchive(extractBean.file)) {
        extractTarArchive(
            extractBean, isExtractCommand, overwriteMode, deleteOnExit, callback
        )
    } else {
        listAndExtract(
            extractBean, extractBean.file, isExtractCommand, "", overwriteMode, deleteOnExit, callback
        )
    }
}

/**
 * A null receiver gives an empty list, and a file gives itself. A directory is included only when
 * includeDirs is set and its index is not -1, which excludes the root and directories that
 * buildFileTree created. Directories come before their contents.
 */
fun SZFile?.listFilesRecursive(includeDirs: Boolean): List<SZFile> {
    if (this == null) {
        return emptyList()
    }
    if (isFile) {
        return listOf(this)
    }
    val result = mutableListOf<SZFile>()
    if (index != -1 && includeDirs) {
        result.add(this)
    }
    for (child in listFiles()) {
        if (child is SZFile) {
            result.addAll(child.listFilesRecursive(includeDirs))
        }
    }
    return result
}

/**
 * Indices follow the selection order. Selecting a directory and a file inside it yields that
 * file's index twice.
 */
fun collectItemIndexes(szFiles: List<SZFile>, includeDirs: Boolean): IntArray {
    val files = mutableListOf<SZFile>()
    for (item in szFiles) {
        files.addAll(item.listFilesRecursive(includeDirs))
    }
    return files.map { it.index }.toIntArray()
}

fun List<SZFile>?.getCommonParentPath(): String? {
    var parentPath: String?
    if (!this.isNullOrEmpty()) {
        parentPath = null
        for (item in this) {
            parentPath = PathUtil.getParentPath(item.path)
            break
        }
    } else {
        return null
    }
    // One leading and one trailing slash are removed, so a parent of "/docs/" becomes "docs". An
    // empty parent is returned unchanged.
    return if (!parentPath.isNullOrEmpty()) {
        parentPath = parentPath!!.removePrefix("/")
        parentPath!!.removeSuffix("/")
    } else {
        parentPath
    }
}
