package renroro;

import android.content.Context;

import com.renroro.filecontrolprovider.impl.netfs.mega.MegaFileSystem;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** Hands out the file system for a path by its provider type (FileUtil.getProviderType). */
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
}
