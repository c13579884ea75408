/*
 * Carries out file operations for a binder interface by acting directly on local paths through
 * java.io.File and android.system.Os. Callers get plain values, FileInfo records or descriptors
 * back. A null path gives false, null or 0 instead of an error. statFile turns one path into a
 * FileInfo and is shared by the info, size and listing calls. moveFile checks exists first and
 * falls back to copying when a rename fails. destroy ends the hosting process, so no call works
 * after it.
 */
package com.renroro.filecontrolprovider.impl.local.adbshell

import android.content.Context
import android.os.ParcelFileDescriptor
import android.system.Os
import android.system.OsConstants
import android.util.Log

import androidx.annotation.Keep

import renroro.FileInfoList
import renroro.FolderInfo

import java.io.File
import java.io.FileNotFoundException
import java.util.ArrayList
import java.util.Random

import kotlin.system.exitProcess

class UserService : IUserService.Stub {
    companion object {
    }

    constructor()

    @Keep
    constructor(context: Context) : this() {
        Log.i("UserService", "constructor with Context: context=$context")
    }

    /**
     * Returns null when stat throws, such as for a missing or unreachable path; stat's seconds
     * become milliseconds, so an mtime of 5 becomes 5000.
     */
    private fun statFile(file: File): FileInfo? {
        try {
            return FileInfo().apply {
                val stats = Os.stat(file.absolutePath)
                if (stats != null){
                    path = file.absolutePath
                    isDirectory = OsConstants.S_ISDIR(stats.st_mode)
                    name = file.name
                    size = stats.st_size
                    ctime = stats.st_ctime * 1000L
                    mtime = stats.st_mtime * 1000L
                    atime = stats.st_atime * 1000L
                    isReadable = file.canRead()
                    isWritable = file.canWrite()
                    exists = true
                }
            }
        }
        catch (e: Exception){
            return null
        }
    }

    private fun statPath(path: String): FileInfo? {
        return statFile(File(path))
    }

    override fun moveFile(sourcePath: String?, targetPath: String?, overwrite: Boolean): Boolean {
        // A null sourcePath fails here through exists, which makes the !! below hold.
        if (!exists(sourcePath)) return false
        if (targetPath == null) return false

        val target = File(targetPath)
        val source = File(sourcePath!!)

        var result = false

        try {
            if (!target.exists() || overwrite) {
                result = source.renameTo(target)
            } else {
                // With the target present and no overwrite, only a case-only rename goes on:
                // Foo.txt to foo.txt differs but matches ignoring case, while identical or
                // unrelated paths return false before the copy fallback.
                if (targetPath == sourcePath || !targetPath.equals(sourcePath, ignoreCase = true)) return false
                // _trial file is used, which will be renamed to target after source rename to trial.
                val trialPath = targetPath.let { it + Random().nextInt() }
                val trial = File(trialPath)
                val sourceToTrialResult = source.renameTo(trial)
                if (sourceToTrialResult) result = trial.renameTo(target)
            }
        }catch (_: Exception){
            result = false
        }
        // When renaming fails, such as across file systems, the source is copied and is removed
        // only after the copy looks complete.
        if (!result){
            try {
                if (source.isDirectory) {
                    result = copyDirectory(source, target, overwrite)
                    if (result) source.deleteRecursively()
                }else{
                    val targetFile = copyFile(source, target, overwrite)
                    // For a file, the copy counts as complete when its length matches the source.
                    result = targetFile.length() == source.length()
                    if (result) source.delete()
                }
            }
            catch (_: Exception){
                result = false
            }
        }
        return result
    }

    override fun getFileInfo(path: String?): FileInfo? {
        // For a null path an untouched FileInfo comes back; otherwise the return inside the inline
        // apply leaves the whole method with statPath's result, which may be null.
        return FileInfo().apply {
            if (path == null) return@apply
            return statPath(path)
        }
    }

    override fun getFileSize(path: String?): Long {
        // A path that stat fails on (missing, no access) gives 0.
        return path?.let { statPath(it)?.size } ?: 0L
    }

    override fun getFolderInfo(path: String?): FolderInfo? {
        if (path == null) return null
        val file = File(path)
        if (!file.exists()) return null
        val folderInfo = FolderInfo(path)
        folderInfo.isDirectory = file.isDirectory
        folderInfo.type = if (folderInfo.isDirectory) "Folder" else "File"
        folderInfo.size = file.length()
        folderInfo.lastModified = file.lastModified()
        folderInfo.canRead = file.canRead()
        folderInfo.canWrite = file.canWrite()
        folderInfo.isHidden = file.isHidden
        // Only direct children are counted; when listFiles gives null the counts stay as
        // FolderInfo set them.
        file.listFiles()?.forEach { child ->
            if (child.isDirectory) folderInfo.folderCount++ else folderInfo.fileCount++
        }
        return folderInfo
    }


    override fun isDirectory(path: String?): Boolean {
        if (path == null) return false
        val file = File(path)
        if (!file.exists()) return false
        return file.isDirectory
    }

    override fun destroy() {
        Log.i("UserService", "destroy")
        // Ends the whole hosting process, not just this binder object.
        exitProcess(0)
    }

    override fun exists(path: String?): Boolean {
        if (path == null) return false
        return File(path).exists()
    }

    override fun deleteFile(path: String?): Boolean {
        if (path == null) return false
        // A path already absent counts as deleted; File.delete fails on a non-empty directory.
        if (!exists(path)) return true
        return File(path).delete()
    }

    override fun makeDirectories(path: String?): Boolean {
        if (path == null) return false
        val file = File(path)
        // Any existing path gives true, even a regular file.
        return if (!file.exists())
            file.mkdirs()
        else
            true

    }

    override fun createFile(path: String?): Boolean {
        if (path == null) return false
        val outputFile = File(path)
        val parentFile = outputFile.parentFile

        if (parentFile != null && !parentFile.exists()) {
            // Create the parent directory if it doesn't exist
            parentFile.mkdirs()
        }
        // The mkdirs result is not checked; createNewFile returns false if the file already
        // exists.
        return outputFile.createNewFile()
    }

    /**
     * Returns null for a null, missing or non-directory path, or on an exception; children whose
     * stat fails are left out.
     */
    override fun listFile(path: String?): FileInfoList<FileInfo>? {
        val result = ArrayList<FileInfo>()

        if (path == null) return null

        try {
            val folder = File(path)
            if (!folder.exists()) return null
            if (!folder.isDirectory) return null
            val files = folder.listFiles()
            if (files == null){
                return FileInfoList(result)
            }
            files.forEach { file ->
                val info = statFile(file)
                if (info != null) result.add(info)
            }
            return FileInfoList(result)
        }
        catch (e: Exception){
            return null
        }
    }

    override fun destroyService() {
        destroy()
    }

    override fun openFileDescriptor(path: String?, mode: Int): ParcelFileDescriptor? {
        if (path == null) return null
        return try {
            val file = File(path)
            // mode takes ParcelFileDescriptor MODE_ flags; a path that cannot be opened with them
            // gives null.
            ParcelFileDescriptor.open(file, mode)
        } catch (e: FileNotFoundException) {
            null
        }
    }


}
