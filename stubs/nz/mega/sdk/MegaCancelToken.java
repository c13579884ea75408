// Stand-in for the MEGA SDK's MegaCancelToken (nz.mega.sdk): cancels the upload it is handed to.
package nz.mega.sdk;

public class MegaCancelToken {
    private volatile boolean cancelled;

    public static MegaCancelToken createInstance() {
        return new MegaCancelToken();
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
