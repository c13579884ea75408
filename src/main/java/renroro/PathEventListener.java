package renroro;

/** Receives the storage changes that FileObserverManager and MediaStoreObserver see. */
public interface PathEventListener {
    /** A change was seen whose paths are unknown: the storage should be scanned again. */
    void onRescanRequested();

    /**
     * @param onWhat   {@link FileObserverManager#ON_PATH} for a path in a watched folder,
     *                 {@link FileObserverManager#ON_ROOT} for a watched top folder that is gone
     * @param event    the FileObserver event
     * @param fileType 1 folder, 2 file, 0 unknown
     */
    void onPathEvent(int onWhat, int event, String path, int fileType);
}
