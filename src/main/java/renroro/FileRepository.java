package renroro;

import android.net.Uri;

/** Finds the file a path or URI (file://, content://) stands for. */
public final class FileRepository {
    private static final FileRepository INSTANCE = new FileRepository();

    private FileRepository() {
    }

    public static FileRepository getInstance() {
        return INSTANCE;
    }

    /** The entry for the path, or null when it names no existing file. */
    public FileEntry getFileObject(String path) {
        if (path == null) {
            return null;
        }
        if (FileUtil.isContentPath(path)) {
            path = FileUtil.getPathFromUri(Uri.parse(path));
        } else if (path.startsWith("file://")) {
            path = Uri.parse(path).getPath();
        }
        return path != null && FileUtil.exists(path) ? FileManager.getInstance().getFileEntry(path) : null;
    }
}
