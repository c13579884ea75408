/*
 * Starts the shared file monitor task at most once, using a volatile flag that is checked and set
 * inside a lock.
 */
package com.renroro.access.monitor

import com.renroro.filecontrolmanager.RenroroApplication
import renroro.FileMonitorTask
import renroro.PermissionUtils

internal object FileMonitor {
    private val fileMonitorTask by lazy {
        FileMonitorTask()
    }

    /**
     * 保证只启动一次
     */
    @Volatile
    private var started = false

    @JvmStatic
    fun start() {
        // Without storage permission it returns before setting the flag, so a later call can still
        // start the task.
        if (!PermissionUtils.hasStoragePermission(RenroroApplication.getInstance())) {
            return
        }

        synchronized(this) {
            if (!started) {
                started = true
                fileMonitorTask.start()
            }
        }
    }
}
