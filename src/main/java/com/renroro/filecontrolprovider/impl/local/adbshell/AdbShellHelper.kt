/*
 * A process-wide singleton that gets shell-level access through ShellBridge, binds a user service
 * in its own process and forwards file operations to that service through the IShellFileService
 * binder. initialize registers listeners for binder arrival, binder death and permission results,
 * then binds at once if permission is held; otherwise it posts a failure to readyCallback on the
 * main thread. Listeners, the connection and callers all share the mutable fields started,
 * shellBinder, shellState and readyCallback. The public file operations first pass isReady and
 * return null, false, 0 or an empty list when it fails; requireExists throws instead.
 * readyCallback must be set before initialize if bind start and end should be reported.
 */
package com.renroro.filecontrolprovider.impl.local.adbshell

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.ParcelFileDescriptor

import androidx.annotation.WorkerThread

import com.renroro.filecontrolmanager.utils.entity.TypeValueMap

import renroro.AppPreferences
import renroro.BindStateCallback
import renroro.FileEntry
import renroro.FileFilter
import renroro.LocalFileObject
import renroro.MainThreadRunner
import renroro.RecyclingTaskStats
import renroro.ShellBridge
import renroro.ShellFileInfo
import renroro.ShellFileInputStream
import renroro.ShellFileOutputStream
import renroro.TaskStats
import renroro.ThreadUtils

import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine

@SuppressLint("StaticFieldLeak")
object AdbShellHelper {

    private const val SERVICE_VERSION = 1
    private const val SERVICE_PROCESS = "service"
    private const val PACKAGE_NAME = "com.ekia.files.farchiver"

    private const val STATE_OK = 1
    private const val STATE_DENIED = 2
    /**
     * Read-write and create-if-missing, without truncation, so existing bytes stay unless a caller
     * adds MODE_TRUNCATE.
     */
    private const val DEFAULT_OPEN_MODE =
        ParcelFileDescriptor.MODE_READ_WRITE or
                ParcelFileDescriptor.MODE_CREATE

    // Android versions that support adb shell access (Android 11+)
    private const val ANDROID_11 = Build.VERSION_CODES.R


    /**
     * Guards initialize against running twice; it is reset on failure so a later initialize call
     * tries again.
     */
    private var started = false
    /**
     * Non-null only after onServiceConnected got a binder that answered pingBinder; the file
     * operations treat null as not bound.
     */
    private var shellBinder: IBinder? = null
    private var serviceArgs: ShellBridge.UserServiceArgs? = null
    private var connection: ServiceConnection? = null
    private var shellState = STATE_DENIED
    /**
     * One-shot listener: onBindStart fires when a bind begins, and onBindEnd fires once on
     * connection, bind failure or permission failure.
     */
    private var readyCallback: BindStateCallback? = null

    /**
     * Runs when the shell binder arrives; a bind started from the main thread is posted to run
     * later rather than inline.
     */
    private val grantCallback = ShellBridge.OnBinderReceivedListener {
        if (hasPermission(SERVICE_VERSION)) {
            if (ThreadUtils.isMainThread()) {
                MainThreadRunner.post { bindServiceLater() }
            } else {
                bindService()
            }
        }
        shellState = STATE_OK
    }
    /**
     * Only the state flag is reset here; shellBinder is cleared by the connection's
     * onServiceDisconnected.
     */
    private val resetCallback = ShellBridge.OnBinderDeadListener {
        shellState = STATE_DENIED
    }
    /**
     * Binds on PERMISSION_GRANTED, the same rule PermissionResultCallback uses.
     */
    private val stateListener = ShellBridge.OnPermissionResultListener { uid, state ->
        if (state == PackageManager.PERMISSION_GRANTED) {
            if (ThreadUtils.isMainThread()) {
                MainThreadRunner.post { bindServiceLater() }
            } else {
                bindService()
            }
        }
    }

    private class BinderConnection : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // A binder that fails pingBinder is stored as null, so isReady keeps failing until a
            // new connection succeeds.
            shellBinder = if (service != null && service.pingBinder()) {
                service
            } else {
                null
            }
            readyCallback?.onBindEnd()
            // Cleared so that a later reconnect does not report a second bind end to the same
            // callback.
            readyCallback = null
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            shellBinder = null
        }
    }

    /**
     * Defaults to true when the preference has never been written.
     */
    @JvmStatic
    fun isAdbAccessEnabled(): Boolean =
        AppPreferences.getInstance().getBoolean("key_enable_adb_access_file", true)

    fun setReadyCallback(callback: BindStateCallback) {
        readyCallback = callback
    }

    /**
     * Must run off the main thread, because hasPermission can block while it waits for the
     * permission result.
     */
    @WorkerThread
    fun initialize() {
        if (started) {
            return
        }
        started = true
        ShellBridge.addBinderReceivedListener(grantCallback)
        ShellBridge.addBinderDeadListener(resetCallback)
        ShellBridge.addPermissionResultListener(stateListener)
        if (hasPermission(SERVICE_VERSION)) {
            bindService()
        } else {
            started = false
            shellBinder = null
            // Failure is reported on the main thread; readyCallback gets onBindEnd with no
            // matching onBindStart.
            MainThreadRunner.post { notifyFailure() }
        }
    }

    private fun bindServiceLater() {
        bindService()
    }

    /**
     * Does nothing while a binder is held; otherwise it builds a fresh connection and service
     * arguments on each call.
     */
    private fun bindService() {
        if (shellBinder != null) {
            return
        }
        connection = BinderConnection()
        serviceArgs = ShellBridge.UserServiceArgs(ComponentName(PACKAGE_NAME, UserService::class.java.name))
            .daemon(false)
            .processNameSuffix(SERVICE_PROCESS)
            .debuggable(false)
            .version(13)
        readyCallback?.onBindStart()
        runCatching {
            ShellBridge.bindUserService(serviceArgs!!, connection!!)
        }.onFailure {
            readyCallback?.onBindEnd()
            started = false
            shellBinder = null
            shellState = STATE_DENIED
        }
    }

    private fun notifyFailure() {
        readyCallback?.onBindEnd()
    }

    /**
     * Granted returns true and blocked returns false at once. Otherwise this requests permission
     * and blocks the calling thread until a result arrives; on the main thread, which the result
     * comes on, it returns false at once and stateListener binds on a grant. Any exception yields
     * false.
     */
    private fun hasPermission(version: Int): Boolean =
        runCatching {
            when {
                ShellBridge.checkSelfPermission() == PackageManager.PERMISSION_GRANTED -> true
                ShellBridge.isPermissionRequestBlocked() -> false
                else -> {
                    ShellBridge.requestPermission(version)
                    !ThreadUtils.isMainThread() && runBlocking { requestPermissionSuspend() }
                }
            }
        }.getOrDefault(false)

    /**
     * Suspends until PermissionResultCallback resumes the continuation; runBlocking in
     * hasPermission holds the worker thread meanwhile.
     */
    private suspend fun requestPermissionSuspend(): Boolean =
        suspendCancellableCoroutine { continuation ->
            val runnable = PermissionRequestRunnable(continuation)
            Thread(runnable).start()
        }

    /**
     * Needs Android 11 or later and a live ShellBridge binder; permission and service binding are
     * checked separately in isReady.
     */
    @JvmStatic
    fun isAvailable(): Boolean =
        Build.VERSION.SDK_INT >= ANDROID_11 && ShellBridge.isBinderAlive()

    private class PermissionRequestRunnable(
        private val cont: CancellableContinuation<Boolean>
    ) : Runnable {
        override fun run() {
            // The thread started by requestPermissionSuspend never prepares a Looper, so looper
            // and handler are null here.
            val looper = Looper.myLooper()
            val callback = PermissionResultCallback(cont)
            val handler = looper?.let { Handler(it) }
            ShellBridge.addPermissionResultListenerWithHandler(callback, handler)
        }

        private class PermissionResultCallback(
            private val cont: CancellableContinuation<Boolean>
        ) : ShellBridge.OnPermissionResultListener {

            override fun onPermissionResult(uid: Int, state: Int) {
                // Removes itself first so that it answers only one result; isActive stops a resume
                // after cancellation or a second resume.
                ShellBridge.removePermissionResultListener(this)
                if (cont.isActive) {
                    val granted = state == PackageManager.PERMISSION_GRANTED
                    if (granted) cont.resumeWith(Result.success(true))
                    else cont.resumeWith(Result.success(false))
                }
            }

        }

    }

    @WorkerThread
    fun getFileInfo(path: String): ShellFileInfo? {
        if (!isReady()) return null
        return IShellFileService.Stub.asInterface(shellBinder).getFileInfo(path)
    }

    	 @JvmStatic
    	 fun isConnected() : Boolean{
         // Weaker than isReady: it checks neither the SDK level, the ShellBridge binder nor the
         // permission.
         return started && shellBinder != null
     }

    /**
     * Cheap checks run first; hasPermission may block a worker thread while a permission request
     * is pending.
     */
    private fun isReady(): Boolean {
        if (!isAvailable()) return false
        if (!hasPermission(SERVICE_VERSION)) return false
        return shellBinder != null
    }

    @WorkerThread
    fun getFileLength(path: String): Long {
        // Not ready gives 0, the same value as an empty file.
        if (!isReady()) return 0L
        return IShellFileService.Stub.asInterface(shellBinder).getLength(path)
    }

    /**
     * Uses DEFAULT_OPEN_MODE, so a missing file is created rather than reported as null.
     */
    fun openFileDescriptor(path: String): ParcelFileDescriptor? {
        return openFileDescriptorWithMode(path)
    }

    fun openFileDescriptorWithMode(
        path: String,
        mode: Int = DEFAULT_OPEN_MODE
    ): ParcelFileDescriptor? {
        if (!isReady()) return null
        return IShellFileService.Stub.asInterface(shellBinder).openFile(path, mode)
    }


    @WorkerThread
    fun openOutputStream(path: String): OutputStream? {
        if (!isReady()) return null
        // Truncated, so shorter content leaves none of the old bytes behind.
        val pfd = IShellFileService.Stub.asInterface(shellBinder).openFile(path, DEFAULT_OPEN_MODE or ParcelFileDescriptor.MODE_TRUNCATE)
            ?: return null
        return ShellFileOutputStream(pfd)
    }

    @WorkerThread
    fun getFileEntry(path: String): LocalFileObject? {
        if (!isReady()) return null
        val entry = IShellFileService.Stub.asInterface(shellBinder).getEntry(path)
        return entry?.toFileObject(null, null)
    }

    @WorkerThread
    @Throws(IOException::class)
    fun openInputStream(path: String, start: Long): InputStream? {
        if (!isReady()) return null
        val pfd = IShellFileService.Stub.asInterface(shellBinder)
            .openFile(path, ParcelFileDescriptor.MODE_READ_ONLY)
            ?: return null
        val stream = ShellFileInputStream(pfd)
        if (start != 0L) {
            stream.skip(start)
        }
        return stream
    }

    /**
     * No readiness check; deleteRecursive calls isReady before it gets here.
     */
    @WorkerThread
    private fun deleteByShell(path: String): Boolean =
        IShellFileService.Stub.asInterface(shellBinder).delete(path)

    @WorkerThread
    private fun isDirectoryByShell(path: String): Boolean {
        if (!isReady()) return false
        return IShellFileService.Stub.asInterface(shellBinder).checkDirectory(path)
    }

    @WorkerThread
    private fun isFileByShell(path: String): Boolean {
        if (!isReady()) return false
        return IShellFileService.Stub.asInterface(shellBinder).checkFile(path)
    }

    @WorkerThread
    fun copyFile(src: String, dst: String, move: Boolean): Boolean {
        if (!isReady()) return false
        return IShellFileService.Stub.asInterface(shellBinder).copy(src, dst, move)
    }

    /**
     * Each remote entry is converted with filter and mimeMap, and a null conversion drops it: 10
     * remote entries with 3 rejected report a count of 10 and return 7 entries. The stats calls
     * run only when TaskStats.current() returns a task.
     */
    @WorkerThread
    fun listFiles(
        path: String,
        filter: FileFilter?,
        mimeMap: TypeValueMap?
    ): List<FileEntry> {
        if (!isReady()) return emptyList()
        val iService = IShellFileService.Stub.asInterface(shellBinder)
        val stats = TaskStats.current()
        val results = mutableListOf<FileEntry>()
        // A null listing from the service gives an empty list, the same as an empty directory.
        val remote = iService.listFile(path) ?: return results
        val entries = remote.getItems()
        stats?.reportCount(6, entries.size.toLong())
        for (entry in entries) {
            val converted = entry.toFileObject(filter, mimeMap)
            if (converted != null) {
                stats?.reportItem(11, converted)
                results.add(converted)
            }
        }
        return results
    }

    @WorkerThread
    fun deleteFile(path: String): Boolean {
        if (!isReady()) return false
        return deleteRecursive(path)
    }


    // Directories are emptied first, unless the task moves them to the recycle bin as a whole.
    private fun deleteRecursive(path: String): Boolean {
        // Recursion is depth-first. The first failing child or child without a path returns false,
        // so the tree can be left partly deleted.
        if (!isReady()) return false
        val stats = TaskStats.current()
        // Checked on each recursive call, so a cancelled task stops at the next entry.
        if (stats?.isCancelled() == true) return false
        val iService = IShellFileService.Stub.asInterface(shellBinder)
        val isDirectory = iService.isDirectory(path)
        var removed = false
        var size = 0L
        if (isDirectory) {
            val recyclingStats = stats as? RecyclingTaskStats
            if (recyclingStats != null && recyclingStats.isRecycleEnabled()) {
                // A directory that is already gone counts as removed, and only a present one is
                // moved and recorded.
                val present = isPathPresent(path)
                removed = if (present) recyclingStats.moveToRecycleBin(File(path)) else true
                if (removed && present) {
                    recyclingStats.recordRecycled(path)
                }
            } else {
                for (child in listFiles(path, null, null)) {
                    val childPath = child.path ?: return false
                    if (!deleteRecursive(childPath)) {
                        return false
                    }
                }
                // Children are gone by now. A directory that has vanished meanwhile still counts
                // as success.
                removed = if (isPathPresent(path)) {
                    if (stats is RecyclingTaskStats && stats.isRecycleEnabled()) {
                        stats.moveToRecycleBin(File(path))
                    } else {
                        deleteByShell(path)
                    }
                } else {
                    true
                }
            }
        } else {
            // The length is fetched only when a task exists, since it is used only for the reports
            // below.
            size = if (stats != null) {
                getFileLength(path)
            } else {
                0L
            }
            removed = if (isPathPresent(path)) {
                if (stats is RecyclingTaskStats && stats.isRecycleEnabled()) {
                    stats.moveToRecycleBin(File(path))
                } else {
                    deleteByShell(path)
                }
            } else {
                true
            }
        }
        // Reports happen only for removed paths under a RecyclingTaskStats. Deleting a directory
        // that holds files of 100 and 0 bytes gives three reportPath(1, 1, ...) calls and one
        // reportPath(2, 100, ...).
        if (removed && stats is RecyclingTaskStats) {
            stats.reportPath(1, 1L, path)
            if (size > 0L) {
                stats.reportPath(2, size, path)
            }
        }
        return removed
    }

    @WorkerThread
    fun isExistingDirectory(path: String): Boolean {
        if (!isReady()) return false
        val iService = IShellFileService.Stub.asInterface(shellBinder)
        // Both checks must hold, so a missing path gives false without relying on isDirectory for
        // nonexistent paths.
        val exists = iService.exists(path)
        return exists && iService.isDirectory(path)
    }

    /**
     * Both branches pass through isReady, so not ready reads as false, the same as a mismatch.
     */
    @WorkerThread
    fun checkPath(path: String, expectDirectory: Boolean): Boolean {
        return if (expectDirectory) {
            isDirectoryByShell(path)
        } else {
            isFileByShell(path)
        }
    }

    /**
     * No readiness check; callers must have passed isReady already.
     */
    @WorkerThread
    private fun isPathPresent(path: String): Boolean =
        IShellFileService.Stub.asInterface(shellBinder).exists(path)

    @WorkerThread
    @Throws(AdbNotReadyException::class)
    fun requireExists(path: String): Boolean {
        if (!isReady()) {
            throw AdbNotReadyException("adb shell not ready")
        }
        return IShellFileService.Stub.asInterface(shellBinder).exists(path)
    }

}
