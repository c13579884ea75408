package com.renroro.compress.archive

import android.app.Notification
import android.app.Service
import androidx.core.app.NotificationManagerCompat
import com.renroro.filecontrolmanager.RenroroApplication

/**
 * Created on first use from the application instance and shared across this module.
 */
internal val notificationManager by lazy {
    NotificationManagerCompat.from(RenroroApplication.getInstance())
}

/**
 * Posts the jobs' notifications for the service: the first one shown while none is in the
 * foreground makes the service a foreground service, and cancelling it ends that.
 */
class ForegroundNotificationManager(private val service: Service) {
    private var foregroundId = 0

    @Synchronized
    fun notify(id: Int, notification: Notification) {
        if (foregroundId == 0 || foregroundId == id) {
            foregroundId = id
            service.startForeground(id, notification)
        } else {
            notificationManager.notify(id, notification)
        }
    }

    @Synchronized
    fun cancelNotification(id: Int) {
        if (id == foregroundId) {
            foregroundId = 0
            service.stopForeground(Service.STOP_FOREGROUND_REMOVE)
        } else {
            notificationManager.cancel(id)
        }
    }
}
