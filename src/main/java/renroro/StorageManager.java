package renroro;

import android.os.Environment;

import java.io.File;

/** The device storage the app browses. */
public final class StorageManager {
    private static final StorageManager INSTANCE = new StorageManager();

    private StorageManager() {
    }

    public static StorageManager getInstance() {
        return INSTANCE;
    }

    /** The storage root that holds the path, or null when the path lies on none. */
    public FileEntry findEntry(String path) {
        File root = Environment.getExternalStorageDirectory();
        if (path != null && (path.equals(root.getPath()) || path.startsWith(root.getPath() + "/"))) {
            return new FileEntry(root);
        }
        return null;
    }
}
