package com.renroro.compress.archive

import androidx.core.app.NotificationManagerCompat
import com.renroro.filecontrolmanager.RenroroApplication

/**
 * Created on first use from the application instance and shared across this module.
 */
internal val notificationManager by lazy {
    NotificationManagerCompat.from(RenroroApplication.getInstance())
}
