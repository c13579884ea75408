package renroro;

/** The process state the background services look at before taking new work. */
public final class AppState {
    private static volatile boolean shuttingDown;

    static {
        Runtime.getRuntime().addShutdownHook(new Thread(() -> shuttingDown = true));
    }

    private AppState() {
    }

    /** True once the process has begun to exit. */
    public static boolean isShuttingDown() {
        return shuttingDown;
    }
}
