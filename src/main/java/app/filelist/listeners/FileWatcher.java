/*
 * Watches a path through a PathObserver, with both setup and teardown handed to
 * AsyncTask.THREAD_POOL_EXECUTOR as WatchStartTask and WatchCloseTask. The constructor and close()
 * both return right after queuing their task, and each task receives this instance.
 */
package app.filelist.listeners;

import android.os.AsyncTask;

import app.file.FilePath;
import app.file.observer.PathObserver;

import java.io.Closeable;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

final public class FileWatcher implements Closeable {
    /**
     * Starts null. Nothing in this class assigns fileObserver or closed, so any change to them
     * comes from outside the constructor.
     */
    public PathObserver fileObserver;
    public boolean closed;
    public final Object lock;

    // Starting and stopping the observer both run on a background executor.
    public FileWatcher(FilePath path, Function0<Unit> onChange) {
        Intrinsics.checkNotNullParameter(path, "path");
        Intrinsics.checkNotNullParameter(onChange, "onChange");
        lock = new Object();
        // The lock must exist before the start task is queued, because the task is given this
        // instance and may run at once on another thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new WatchStartTask(this, path, onChange));
    }

    @Override
    public void close() {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new WatchCloseTask(this));
    }
}
