package renroro;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.renroro.filecontrolmanager.RenroroApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Local file operations on paths. */
public final class FileUtil {
    private FileUtil() {
    }

    public static boolean isContentPath(String path) {
        return path.startsWith("content://");
    }

    /** The file path a content URI stands for, or the URI itself when the provider names none. */
    public static String getPathFromUri(Uri uri) {
        String[] columns = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = RenroroApplication.getInstance().getContentResolver()
                .query(uri, columns, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // a provider without a data column
        }
        return uri.toString();
    }

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    public static boolean isDirectory(String path) {
        return new File(path).isDirectory();
    }

    public static long getFileSize(String path) {
        return new File(path).length();
    }

    public static FileEntry getFileObject(String path) {
        return new FileEntry(new File(path));
    }

    /** The entries of a folder that the filter accepts; empty when the path is no folder. */
    public static List<FileEntry> listFiles(String path, FileFilter filter) {
        List<FileEntry> result = new ArrayList<>();
        File[] children = new File(path).listFiles();
        if (children != null) {
            for (File child : children) {
                FileEntry entry = new FileEntry(child);
                if (filter.accept(entry)) {
                    result.add(entry);
                }
            }
        }
        return result;
    }

    /** The number of files under the path: 1 for a file, the files of all subfolders for a folder. */
    public static long countFiles(String path) {
        File[] children = new File(path).listFiles();
        if (children == null) {
            return 1;
        }
        long count = 0;
        for (File child : children) {
            count += countFiles(child.getPath());
        }
        return count;
    }

    /** Deletes a file, or a folder with all it holds, and tells the media store. */
    public static boolean delete(Context context, String path) {
        boolean deleted = deleteRecursive(new File(path));
        scanFile(context, path);
        return deleted;
    }

    private static boolean deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        return file.delete();
    }

    /** Has the media store read the path again, so galleries see new or removed files. */
    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /** The provider a path belongs to: its scheme, such as "mega" for "mega://...", or "local" for a plain path. */
    public static String getProviderType(String path) {
        int end = path.indexOf("://");
        return end > 0 ? path.substring(0, end) : "local";
    }

    /** An account's path on a server: "type://user:password@path", user and password encoded. */
    public static String buildPath(String type, String user, String password, String path) {
        return type + "://" + Uri.encode(user) + ":" + Uri.encode(password) + "@" + path;
    }
}
