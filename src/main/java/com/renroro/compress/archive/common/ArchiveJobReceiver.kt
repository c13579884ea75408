/*
 * Receives broadcasts built by createCancelIntent and, for the "cancel" action, removes the job's
 * notification and then cancels the job through ArchiveJobService; any other action throws.
 */
package com.renroro.compress.archive.common

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.renroro.filecontrolmanager.RenroroApplication

class ArchiveJobReceiver : BroadcastReceiver() {
    companion object {
        fun createCancelIntent(jobId: Int): Intent {
            return Intent(RenroroApplication.getInstance(), ArchiveJobReceiver::class.java).setAction("cancel").putExtra("jobId", jobId)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            "cancel" -> intent.getIntExtra("jobId", 0).let {
                ArchiveJobService.cancelNotification(it)
                ArchiveJobService.cancelJob(it)
            }
            else -> throw IllegalArgumentException(intent.action)
        }
    }
}
