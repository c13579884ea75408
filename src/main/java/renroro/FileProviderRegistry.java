package renroro;

import android.content.Context;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.renroro.filecontrolprovider.impl.netfs.mega.MegaFileSystem;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the file system for a path by its provider type (FileUtil.getProviderType): the
 * device's file system serves the folders of its storage volumes.
 */
public final class FileProviderRegistry {
    private static FileProviderRegistry instance;
    private final Context context;
    private final Map<String, NetFileSystem> netFileSystems = new HashMap<>();

    private FileProviderRegistry(Context context) {
        this.context = context;
    }

    /** One registry for the application. */
    public static synchronized FileProviderRegistry get(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new FileProviderRegistry(app);
        }
        return instance;
    }

    /** The network file system for a "mega://" path, set up on first use; null for other paths. */
    public synchronized NetFileSystem getNetFileSystem(String path) {
        String type = FileUtil.getProviderType(path);
        NetFileSystem fileSystem = netFileSystems.get(type);
        if (fileSystem == null && "mega".equals(type)) {
            fileSystem = new MegaFileSystem();
            File cache = new File(context.getCacheDir(), type);
            cache.mkdirs();
            fileSystem.initialize(cache.getPath(), context.getFilesDir().getPath());
            netFileSystems.put(type, fileSystem);
        }
        return fileSystem;
    }

    /**
     * A provider serves the path: a network file system, or the device's file system for the
     * storage and the mounted storage volumes.
     */
    public boolean hasProvider(String path) {
        if (!"local".equals(FileUtil.getProviderType(path))) {
            return getNetFileSystem(path) != null;
        }
        if (FileUtil.isUnder(path, StoragePaths.getRoot())) {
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

    /** The device's file system can't write the path's folder. */
    public boolean isReadOnly(String path) {
        return !new File(path).canWrite();
    }
}
