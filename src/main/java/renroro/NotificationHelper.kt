package renroro

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import com.ekia.files.farchiver.R
import com.renroro.compress.archive.common.ArchiveJobReceiver

/**
 * The archive jobs' progress notification, one per job (its id), with a cancel action that
 * reaches ArchiveJobReceiver.
 */
object NotificationHelper {
    private const val CHANNEL_ID = "archive_job"

    class Channel(private val id: String, private val nameRes: Int) {
        fun create(context: Context) =
            NotificationChannel(id, context.getString(nameRes), NotificationManager.IMPORTANCE_LOW)
    }

    private val channels = listOf(Channel(CHANNEL_ID, R.string.archive_channel_name))

    fun instance() = this

    fun channels() = channels

    /**
     * Shows or updates the job's notification, and keeps title and text for its progress dialog.
     * subText is the status line under the progress, actionLabel the cancel action's label.
     */
    fun showProgress(
        job: ArchiveJob, title: String, text: String, subText: String, actionLabel: String,
        total: Int, completed: Int, indeterminate: Boolean
    ) {
        job.setProgressText(title, text)
        val service = job.service ?: return
        val cancel = PendingIntent.getBroadcast(
            service, job.id, ArchiveJobReceiver.createCancelIntent(job.id),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        @Suppress("DEPRECATION")
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder(service, CHANNEL_ID)
        } else {
            Notification.Builder(service)
        }
        val notification = builder.setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle(title)
            .setContentText(text)
            .setSubText(subText)
            .setProgress(total, completed, indeterminate)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .addAction(Notification.Action.Builder(null, actionLabel, cancel).build())
            .build()
        service.foregroundNotificationManager.notify(job.id, notification)
    }
}
