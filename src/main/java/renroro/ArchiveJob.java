package renroro;

import com.github.dalvavel.DalvaVelApi;
import com.github.dalvavel.OpenArchive;
import com.renroro.compress.archive.common.ArchiveJobService;
import com.renroro.filecontrolmanager.ekiaxmodule.archive.ArchiveJobMode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A compress, extract, list or test job that ArchiveJobService runs on a worker thread. The
 * subclass does its work in runJob and reports progress through setTotal / setCompleted; the
 * callbacks hear onStart, onOpenArchive and onResult on the main thread. A cancel sets the flag and
 * interrupts the thread; the subclass answers the engine with 1 once isCancelled.
 */
public abstract class ArchiveJob {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int id = NEXT_ID.getAndIncrement();
    private final List<ArchiveJobCallback> callbacks = new CopyOnWriteArrayList<>();
    /** The inputs and the output of a compress job. */
    protected final List<String> fileList = new ArrayList<>();
    /** The engine's messages and the paths it could not read. */
    protected final List<String> errors = new ArrayList<>();
    protected final List<String> outputPaths = new ArrayList<>();
    /** The service running the job; set before runJob. */
    protected ArchiveJobService service;
    private ArchiveJobMode jobMode = ArchiveJobMode.COMMON;
    private volatile boolean cancelled;
    private volatile boolean progressSuspended;
    private volatile long total;
    private volatile long completed;
    private volatile int percent;
    private volatile String progressTitle;
    private volatile String progressText;
    private volatile String currentName;

    /** Also the id of the job's notification. */
    public int getId() {
        return id;
    }

    public ArchiveJobMode getJobMode() {
        return jobMode;
    }

    public void setJobMode(ArchiveJobMode jobMode) {
        this.jobMode = jobMode;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public long getCompleted() {
        return completed;
    }

    /** Progress goes on, so a progress dialog hidden by suspendProgress shows again. */
    public void setCompleted(long completed) {
        this.completed = completed;
        progressSuspended = false;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    /** Hides the progress dialog until progress goes on, so a question the job asks is not covered. */
    public void suspendProgress() {
        progressSuspended = true;
    }

    /** True while progress is suspended: the progress dialog hides and the notification keeps still. */
    public boolean isSilent() {
        return progressSuspended;
    }

    /** The item the engine is working on, shown under the progress. */
    public void updateCurrentFile(String name, int isDirectory, int operation) {
        currentName = name;
    }

    public String getCurrentName() {
        return currentName;
    }

    /** Kept for the progress dialog, which shows what the notification shows. */
    public void setProgressText(String title, String text) {
        progressTitle = title;
        progressText = text;
    }

    public String getProgressTitle() {
        return progressTitle;
    }

    public String getProgressText() {
        return progressText;
    }

    public void addCallback(ArchiveJobCallback callback) {
        callbacks.add(callback);
    }

    /** Hands an archive the job opened to the callbacks' onOpenArchive. */
    public void releaseArchive(OpenArchive archive) {
        MainThreadRunner.post(() -> {
            for (ArchiveJobCallback callback : callbacks) {
                callback.onOpenArchive(archive);
            }
        });
    }

    /** Ends a job that could not run with this result code. */
    public void setErrorCode(int code) {
        finish(code);
    }

    /** Runs the job on the calling (worker) thread. */
    public final void run(ArchiveJobService service) {
        this.service = service;
        MainThreadRunner.post(() -> {
            for (ArchiveJobCallback callback : callbacks) {
                callback.onStart();
            }
        });
        int result;
        try {
            result = runJob();
        } catch (InterruptedException e) {
            result = DalvaVelApi.USER_STOP;
        }
        finish(result);
    }

    private void finish(int result) {
        MainThreadRunner.post(() -> {
            ArchiveJobService.Companion.cancelNotification(id);
            for (ArchiveJobCallback callback : callbacks) {
                callback.onResult(result);
            }
        });
    }

    /** The work itself, on the worker thread; returns a DalvaVelApi result code. */
    protected abstract int runJob() throws InterruptedException;
}
