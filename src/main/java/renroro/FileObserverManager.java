package renroro;

import android.os.FileObserver;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Watches folder trees, one FileObserver per folder, and reports what happens in them to its
 * listener: a path in a watched folder ({@link #ON_PATH}, type unknown), or a watched top folder
 * that is gone itself ({@link #ON_ROOT}).
 */
public class FileObserverManager {
    public static final int ON_PATH = 0;
    public static final int ON_ROOT = 1;
    private static final int EVENTS = FileObserver.CREATE | FileObserver.DELETE | FileObserver.MOVED_FROM
            | FileObserver.MOVED_TO | FileObserver.CLOSE_WRITE | FileObserver.DELETE_SELF | FileObserver.MOVE_SELF;

    private final PathEventListener listener;
    private final Map<String, FileObserver> observers = new ConcurrentHashMap<>();

    public FileObserverManager(PathEventListener listener) {
        this.listener = listener;
    }

    /** Watches the folder and every folder below it. */
    public void addPath(final String path) {
        File folder = new File(path);
        if (!folder.isDirectory() || observers.containsKey(path)) {
            return;
        }
        FileObserver observer = new FileObserver(path, EVENTS) {
            @Override
            public void onEvent(int event, String name) {
                event &= FileObserver.ALL_EVENTS;
                if (event == FileObserver.DELETE_SELF || event == FileObserver.MOVE_SELF) {
                    if (!observers.containsKey(PathUtil.getParentPath(path))) {
                        listener.onPathEvent(ON_ROOT, event, path, 1);
                    }
                } else if (name != null) {
                    listener.onPathEvent(ON_PATH, event, path + "/" + name, 0);
                }
            }
        };
        observers.put(path, observer);
        observer.startWatching();
        File[] folders = folder.listFiles(File::isDirectory);
        if (folders != null) {
            for (File child : folders) {
                addPath(child.getPath());
            }
        }
    }

    /** Stops watching the folder and every folder below it. */
    public void removePath(String path) {
        for (String watched : observers.keySet()) {
            if (watched.equals(path) || watched.startsWith(path + "/")) {
                FileObserver observer = observers.remove(watched);
                if (observer != null) {
                    observer.stopWatching();
                }
            }
        }
    }

    public void stopAll() {
        for (String watched : observers.keySet()) {
            removePath(watched);
        }
    }
}
