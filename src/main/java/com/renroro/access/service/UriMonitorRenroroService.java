package com.renroro.access.service;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import java.util.Objects;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class UriMonitorRenroroService extends JobService {
    public static final Uri mediaUri = Uri.parse("content://media/");

    final Handler handler = new Handler();
    /**
     * A content-URI trigger fires a job only once, so the job is rescheduled before it finishes to
     * keep watching. Passing false to jobFinished asks for no retry.
     */
    final Runnable finishRunnable = new Runnable() {
        @Override public void run() {
            scheduleJob(UriMonitorRenroroService.this);
            jobFinished(jobParams, false);
        }
    };
    private JobParameters jobParams;

    @TargetApi(Build.VERSION_CODES.N)
    public static void scheduleJob(Context context) {
        final JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
        // Scheduling with the fixed id 2 replaces any pending job with that id, so repeated calls
        // keep one job.
        final JobInfo.Builder builder = new JobInfo.Builder(2, new ComponentName(context, UriMonitorRenroroService.class));
        builder.addTriggerContentUri(new JobInfo.TriggerContentUri(mediaUri, JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS));
        jobScheduler.schedule(builder.build());
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override public boolean onStartJob(JobParameters params) {
        // Kept for finishRunnable, which needs it for jobFinished.
        jobParams = params;

        if (params.getTriggeredContentAuthorities() != null) {
            boolean rootChanged = false;
            for (String authority : jobParams.getTriggeredContentAuthorities()) {
                if (rootChanged)
                    continue;
                rootChanged = true;
            }
            if (jobParams.getTriggeredContentUris() != null) {
                for (Uri uri : jobParams.getTriggeredContentUris())
                    Objects.toString(uri);
            }
        }

        handler.postDelayed(finishRunnable, 10000);
        // Returning true keeps the job active until finishRunnable calls jobFinished 10 seconds
        // later.
        return true;
    }

    @Override public boolean onStopJob(JobParameters params) {
        // After a stop, the job is neither finished nor rescheduled here. Returning false also
        // declines a system reschedule, so no new trigger exists until scheduleJob is called
        // again.
        handler.removeCallbacks(finishRunnable);
        return false;
    }
}
