package renroro;

/** Told which path the user picked from a list. */
public interface PathSelectionListener {
    void onPathSelected(String path, boolean apkInstall);
}
