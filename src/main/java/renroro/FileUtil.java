package renroro;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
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

    /** A path of a network provider: one with a scheme other than file:// and content://. */
    public static boolean isNetworkPath(String path) {
        String type = getProviderType(path);
        return !type.equals("local") && !type.equals("file") && !type.equals("content");
    }

    /** A path inside an archive: its nearest existing part is a file, such as "/a/b.zip/c". */
    public static boolean isArchivePath(String path) {
        File file = new File(path).getParentFile();
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        return file != null && file.isFile();
    }

    /** A path in a trash folder: the desktop's ".Trash-*" or a media store ".trashed-*" entry. */
    public static boolean isTrashPath(String path) {
        return hasPart(path, ".Trash") || hasPart(path, ".trashed-");
    }

    /** A path in the app's recycle bin, the ".recycle" folder deleted files move to. */
    public static boolean isRecyclePath(String path) {
        return path.contains("/.recycle/") || path.endsWith("/.recycle");
    }

    /** A path of the system's own folders, outside the storage the user manages. */
    public static boolean isSystemPath(String path) {
        for (String root : new String[]{"/system", "/proc", "/sys", "/dev", "/vendor"}) {
            if (isUnder(path, root)) {
                return true;
            }
        }
        return path.equals("/");
    }

    /** A path with a hidden part, one whose name starts with a dot. */
    public static boolean isHiddenPath(String path) {
        return hasPart(path, ".");
    }

    /** A path in the folders the storage keeps for other apps (Android/data, Android/obb). */
    public static boolean isSharedPath(String path) {
        String storage = StoragePaths.getRoot();
        return isUnder(path, storage + "/Android/data") || isUnder(path, storage + "/Android/obb");
    }

    /** A path on a removable storage volume (SD card, USB drive). */
    public static boolean isRemovablePath(String path) {
        StorageManager manager = RenroroApplication.getInstance().getSystemService(StorageManager.class);
        for (StorageVolume volume : manager.getStorageVolumes()) {
            File dir = volume.getDirectory();
            if (volume.isRemovable() && dir != null && isUnder(path, dir.getPath())) {
                return true;
            }
        }
        return false;
    }

    /** The path is the folder or lies in it. */
    public static boolean isUnder(String path, String folder) {
        return path.equals(folder) || path.startsWith(folder.endsWith("/") ? folder : folder + "/");
    }

    private static boolean hasPart(String path, String prefix) {
        return path.startsWith(prefix) || path.contains("/" + prefix);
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
