/*
 * Gives the screens one shared instance that passes device-storage lookups, listings and folder
 * checks straight on to FileUtil.
 */
package renroro;

import android.content.Context;

import com.renroro.filecontrolprovider.error.FileProviderException;

import java.util.List;

/** The file model the screens list through; it serves the device storage. */
public final class FileManager {
    private static final FileManager INSTANCE = new FileManager();

    private FileManager() {
    }

    public static FileManager getInstance() {
        return INSTANCE;
    }

    /**
     * The context is ignored; callers with or without one get the same instance.
     */
    public static FileManager getInstance(Context context) {
        return INSTANCE;
    }

    public FileEntry getFileEntry(String path) {
        return FileUtil.getFileObject(path);
    }

    /**
     * FileFilter.ALL keeps every entry of the folder.
     */
    public List<FileEntry> listFiles(String path) {
        return FileUtil.listFiles(path, FileFilter.ALL);
    }

    public boolean isDirectory(String path) throws FileProviderException {
        return FileUtil.isDirectory(path);
    }
}
