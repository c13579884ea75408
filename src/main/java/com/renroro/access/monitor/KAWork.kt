/*
 * Schedules two WorkManager workers and records how often each gets to run. The periodic worker
 * stays on a 15-minute schedule. The one-time worker waits for a change under the external media
 * content URIs, and after each run or stop it re-enqueues both works so the next change is caught.
 * Each run goes through recordWork into reportRun, which keeps a timestamp and a run counter per
 * work in AppSettings and reports the counter with a foreground or background prefix. Nothing runs
 * until enqueueWorks is first called.
 */
package com.renroro.access.monitor

import android.content.Context
import android.os.Build
import android.provider.MediaStore
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.renroro.filecontrolmanager.RenroroApplication
import com.github.sence.ProcessLifecycleObserver
import renroro.AppSettings
import renroro.CalendarUtils
import renroro.EventReporter
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

internal object KAWork {

    /**
     * 埋点：上报当前进程状态及当前周期内的累计运行次数
     *
     *  * 当前进程状态使用前缀 'f_' or 'b_'  eg："f_" or "b_"
     */
    private fun reportRun(name: String) {
        // The prefix reflects the process state at run time: "f_" while the app is in the
        // foreground, "b_" otherwise.
        val stat = if (ProcessLifecycleObserver.isForeground()) "f_" else "b_"
        val workName: String
        val tsKey: String
        val tsItemKey: String

        // Only the two unique work names are mapped; any other name throws, which the workers'
        // doWork catches while still returning success.
        when (name) {
            "GlobalPeriodicWork" -> {
                workName = stat + "periodic_"
                tsKey = "key_periodic_work_ts"
                tsItemKey = "key_periodic_work_rt"
            }

            "GlobalOneTimeWork" -> {
                workName = stat + "one_time_"
                tsKey = "key_one_time_work_ts"
                tsItemKey = "key_one_time_work_rt"
            }

            else -> {
                throw IllegalArgumentException("not impl!")
            }
        }

        val sp = AppSettings.getInstance()
        val ts = sp.getLong(tsKey)
        // A stored timestamp of zero counts as no earlier run, so the counter starts at 1 and the
        // event reads, for example, "b_periodic_1".
        if (ts == 0L) {
            EventReporter.report("wm_run", workName + 1)
            sp.putCurrentTime(tsKey)
            sp.putInt(tsItemKey, 1)
        } else {
            val left: Calendar = Calendar.getInstance(Locale.getDefault()).also {
                it.timeInMillis = ts
            }

            val right: Calendar = Calendar.getInstance(Locale.getDefault()).also {
                it.timeInMillis = System.currentTimeMillis()
            }

            // The count grows while the previous run and now fall in the same period per
            // CalendarUtils, otherwise it restarts; with 3 stored in the same period this run
            // reports "f_one_time_4", and in a new period it reports "f_one_time_1".
            val curr = if (CalendarUtils.isSamePeriod(left, right)) {
                sp.getInt(tsItemKey) + 1
            } else {
                1
            }

            // The timestamp is rewritten on every run, so the period check compares against the
            // last run, not the first run of the period.
            sp.putCurrentTime(tsKey)
            sp.putInt(tsItemKey, curr)
            EventReporter.report("wm_run", workName + curr)
        }
    }

    /**
     * 记录并上报运行
     */
    fun recordWork(workName: String, worker: Worker) {
        reportRun(workName)
    }

    /**
     * 入队全部任务
     */
    fun enqueueWorks() {
        // It can be called repeatedly: the periodic work keeps its existing schedule (KEEP), while
        // any pending one-time request is swapped for a fresh one (REPLACE).
        GlobalPeriodicWork.enqueue()
        GlobalOneTimeWork.enqueue()
    }

    class GlobalPeriodicWork(context: Context, workerParameters: WorkerParameters) :
        Worker(context, workerParameters) {
        companion object {
            fun enqueue() {
                // 15 minutes is WorkManager's minimum periodic interval; no constraints are set on
                // this request.
                val periodicRequest = PeriodicWorkRequest.Builder(
                    GlobalPeriodicWork::class.java,
                    15, TimeUnit.MINUTES
                ).build()

                WorkManager.getInstance(RenroroApplication.getInstance()).enqueueUniquePeriodicWork(
                    "GlobalPeriodicWork",
                    ExistingPeriodicWorkPolicy.KEEP,
                    periodicRequest
                )
            }
        }

        /**
         * Every outcome returns success, so a failing report never makes WorkManager retry or mark
         * the work failed.
         */
        override fun doWork(): Result {
            return try {
                recordWork("GlobalPeriodicWork", this)
                Thread.sleep(1000)
                Result.success()
            } catch (e: Throwable) {
                Result.success()
            }
        }

        /**
         * With KEEP, re-enqueueing does not duplicate the periodic work if it is still scheduled.
         */
        override fun onStopped() {
            super.onStopped()
            //被停止后尝试重新入队
            enqueueWorks()
        }
    }

    class GlobalOneTimeWork(context: Context, workerParameters: WorkerParameters) :
        Worker(context, workerParameters) {

        companion object {
            fun enqueue() {
                val builder = Constraints.Builder()

                /**
                 * 如果开启，则仅在内容URI指定的[android.net.Uri]的内容发生变化时才执行此约束。
                 * 如果在更改内容URI时正在执行作业，则一旦URI更改发生，则将再次运行该作业。
                 *
                 * 所有泛媒体文件
                 */
                run {
                    // The Downloads collection exists only from API 29, so it is watched only
                    // there.
                    if (Build.VERSION.SDK_INT >= 29) {
                        builder.addContentUriTrigger(
                            MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                            true
                        )
                    }

                    // The true flag also fires on changes to descendant URIs, not just the
                    // collection URI itself.
                    builder.addContentUriTrigger(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        true
                    )

                    builder.addContentUriTrigger(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        true
                    )

                    builder.addContentUriTrigger(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        true
                    )

                    builder.addContentUriTrigger(
                        MediaStore.Files.getContentUri("external"),
                        true
                    )
                }


                // Only content-URI constraints are set, so the work starts once an observed URI
                // changes.
                val request = OneTimeWorkRequest.Builder(GlobalOneTimeWork::class.java)
                    .setConstraints(builder.build())
                    .build()

                WorkManager.getInstance(RenroroApplication.getInstance())
                    .enqueueUniqueWork(
                        "GlobalOneTimeWork",
                        ExistingWorkPolicy.REPLACE,
                        request
                    )
            }
        }

        override fun doWork(): Result {
            return try {
                recordWork("GlobalOneTimeWork", this)
                Thread.sleep(1000)
                Result.success()
            } catch (t: Throwable) {
                Result.success()
            } finally {
                // This runs after success or failure; a one-time request is spent after it runs,
                // so a new one is queued to catch the next media change.
                enqueueWorks()
            }
        }

        override fun onStopped() {
            super.onStopped()
            //被停止后尝试重新入队
            enqueueWorks()
        }
    }
}
