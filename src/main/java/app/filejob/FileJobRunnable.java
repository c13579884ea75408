/*
 * Runs one FileJob on a worker thread for FileJobService. It binds the service to the job and
 * executes the job. It then clears the job's notification and removes the job from the service's
 * running set.
 */
package app.filejob;

import com.renroro.farchiver.android.filejob.FileJobService;

import java.io.InterruptedIOException;

public final class FileJobRunnable implements Runnable {
    public final FileJob job;
    public final FileJobService service;

    public FileJobRunnable(FileJob job, FileJobService service) {
        this.job = job;
        this.service = service;
    }

    @Override
    public final void run() {
        FileJob job = this.job;
        FileJobService service = this.service;
        FileJobService.Companion companion = FileJobService.Companion;
        r.m.b.k_2.e(job, "$job");
        r.m.b.k_2.e(service, "this$0");
        r.m.b.k_2.e(service, "service");
        // The job must have its service before execute, so this assignment comes first.
        job.service = service;
        try {
            job.execute();
        } catch (InterruptedIOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            // Any other Exception is logged, and its text is also passed to q.y.h.i_2.w3 along
            // with the service.
            q.y.h.i_2.w3(service, e.toString(), 0, 2);
        } finally {
            // The notification id is the job id. The notification is cancelled on every exit path,
            // including an Error.
            service.getNotificationManager().cancel(job.id);
        }
        // runningJobs is locked during removal. Removal runs only if execute ended normally or
        // with an Exception.
        synchronized (service.runningJobs) {
            service.runningJobs.remove(job);
        }
    }
}
