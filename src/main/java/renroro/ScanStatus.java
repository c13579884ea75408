package renroro;

/** Whether the storage index is being built by a scan. */
public final class ScanStatus {
    private static final ScanStatus INSTANCE = new ScanStatus();
    private volatile boolean scanning;

    public static ScanStatus getInstance() {
        return INSTANCE;
    }

    public void onScanStarted() {
        scanning = true;
    }

    public void onScanFinished() {
        scanning = false;
    }

    public boolean isScanning() {
        return scanning;
    }
}
