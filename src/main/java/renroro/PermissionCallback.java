package renroro;

/** Told whether all the requested permissions were granted. */
public interface PermissionCallback {
    void onResult(boolean allGranted);
}
