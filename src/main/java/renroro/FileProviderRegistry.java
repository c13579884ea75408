package renroro;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;

/**
 * Which file provider serves a path: the device's file system serves the folders of its storage
 * volumes.
 */
public final class FileProviderRegistry {
    private static FileProviderRegistry instance;

    private final Context context;

    private FileProviderRegistry(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized FileProviderRegistry get(Context context) {
        if (instance == null) {
            instance = new FileProviderRegistry(context);
        }
        return instance;
    }

    /** A provider serves the path: it lies on the device storage or a mounted storage volume. */
    public boolean hasProvider(String path) {
        if (!"local".equals(FileUtil.getProviderType(path))) {
            return false;
        }
        if (FileUtil.isUnder(path, Environment.getExternalStorageDirectory().getPath())) {
            return true;
        }
        for (StorageVolume volume : context.getSystemService(StorageManager.class).getStorageVolumes()) {
            File dir = volume.getDirectory();
            if (dir != null && FileUtil.isUnder(path, dir.getPath())) {
                return true;
            }
        }
        return false;
    }

    /** The provider can't write the path's folder. */
    public boolean isReadOnly(String path) {
        return !new File(path).canWrite();
    }
}
