package renroro;

/** A background thread whose work can be called off: the work checks isCancelled(). */
public abstract class FileGetterThread extends Thread {
    private volatile boolean cancelled;

    public FileGetterThread(String name) {
        super(name);
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
