/*
 * Runs archive jobs on a cached thread pool inside a started Android service and cancels them by
 * id. startJob hands the job straight to a live instance; otherwise it queues the job in the
 * static pendingJobs list and starts the service, whose onCreate publishes the instance and drains
 * that queue. Each submitted job is kept with its Future in futures, and access to that map is
 * guarded by synchronizing on it.
 */
package com.renroro.compress.archive.common

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.annotation.MainThread
import com.github.dalvavel.DalvaVelApi
import com.renroro.compress.archive.notificationManager
import renroro.ArchiveJob
import com.renroro.compress.archive.ForegroundNotificationManager
import renroro.NotificationHelper
import java.util.concurrent.Executors
import java.util.concurrent.Future

class ArchiveJobService : Service() {

    companion object {
        private val pendingJobs = mutableListOf<ArchiveJob>()
        private var instance: ArchiveJobService? = null

        fun enqueueJob(service: ArchiveJobService, job: ArchiveJob) {
            service.submitJob(job)
        }

        fun getInstance() = instance

        fun getPendingJobs() = pendingJobs

        /**
         * This covers both stages: a job still queued is dropped from pendingJobs, and one already
         * submitted is flagged and interrupted by the running service.
         */
        @MainThread
        fun cancelJob(jobId: Int): Unit {
            getPendingJobs().removeAll { it.getId() == jobId }
            getInstance()?.let { service -> cancelJobById(service, jobId) }
        }

        fun cancelNotification(jobId: Int) {
            getInstance()?.foregroundNotificationManager?.cancelNotification(jobId)
        }

        /**
         * The map keys are searched in insertion order, so with repeated ids the most recently
         * submitted match wins; the result is null when no service exists.
         */
        fun findJobById(jobId: Int) = getInstance()?.let { service ->
            getFutures(service).keys.lastOrNull { job -> job.getId() == jobId }
        }

        fun getFutures(service: ArchiveJobService) = service.futures


        internal fun runJob(job: ArchiveJob, service: ArchiveJobService) {
            job.run(service)
        }

        private fun cancelJobById(service: ArchiveJobService, jobId: Int) = service.cancelJobsById(jobId)

        @JvmStatic
        @MainThread
        fun startJob(job: ArchiveJob, context: Context) {
            getInstance()?.let { service -> enqueueJob(service, job) } ?: run {
                getPendingJobs().add(job)
                try {
                    // startService can throw IllegalStateException, for instance when the app may
                    // not start a service from the background.
                    context.startService(Intent(context, ArchiveJobService::class.java))
                } catch (ex: IllegalStateException) {
                    ex.printStackTrace()
                    // the service could not be started, so the failed job leaves the queue
                    getPendingJobs().remove(job)
                    job.setErrorCode(DalvaVelApi.FATAL_ERROR)
                }
            }
        }
    }

    private val futures = mutableMapOf<ArchiveJob, Future<*>>()

    /** The ids of the job batches that ran to their end, oldest first. */
    val history = JobHistory()

    class JobHistory {
        private val ids = mutableListOf<Int>()

        fun record(id: Int) {
            ids.add(id)
        }
    }
    private val executor = Executors.newCachedThreadPool()
    lateinit var foregroundNotificationManager: ForegroundNotificationManager
        private set

    /**
     * The cancelled flag is set before the interrupt, so a job that polls isCancelled stops even
     * if it never checks the interrupt.
     */
    private fun cancelJobsById(jobId: Int) {
        synchronized(futures) {
            futures.forEach { (job, future) ->
                if (job.getId() == jobId) {
                    job.setCancelled(true)
                    future.cancel(true)
                }
            }
        }
    }

    private fun submitJob(job: ArchiveJob) {
        synchronized(futures) {
            futures[job] = executor.submit { runJob(job, this) }
        }
    }

    override fun onBind(intent: Intent): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        foregroundNotificationManager = ForegroundNotificationManager(this)
        instance = this
        // Notification channels exist only from API 26, so they are registered only on those
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannels(NotificationHelper.instance().channels().map { it.create(application) })
        }
        // The instance is already set, so startJob calls from now on submit directly instead of
        // adding to the list being drained.
        while (pendingJobs.isNotEmpty()) {
            submitJob(pendingJobs.removeFirst())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing instance sends new startJob calls back to the queue-and-start path.
        instance = null
        synchronized(futures) {
            futures.values.forEach { it.cancel(true) }
            futures.clear()
        }
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed, and that runs
     * onCreate again.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY
}
