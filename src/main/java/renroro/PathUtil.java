package renroro;

import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

/** Splits and joins "/"-separated paths. */
public final class PathUtil {
    private PathUtil() {
    }

    private static String trimEnd(String path) {
        return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    /** The last part of the path: "/a/b.zip" gives "b.zip". */
    public static String getFileName(String path) {
        String trimmed = trimEnd(path);
        return trimmed.substring(trimmed.lastIndexOf('/') + 1);
    }

    /** The folder that holds the path: "/a/b.zip" gives "/a", "/a" gives "/". */
    public static String getParentPath(String path) {
        String trimmed = trimEnd(path);
        int slash = trimmed.lastIndexOf('/');
        return slash <= 0 ? "/" : trimmed.substring(0, slash);
    }

    public static String join(String folder, String name) {
        return folder.endsWith("/") ? folder + name : folder + "/" + name;
    }

    /** The file name without its last extension: "/a/b.tar.gz" gives "b.tar", ".hidden" stays. */
    public static String getBaseName(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** The text after the name's last dot, "" when it has none. */
    public static String getExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(dot + 1) : "";
    }

    public static boolean isLocalPath(String path) {
        return path != null && (path.startsWith("/") || path.startsWith("file://"));
    }

    /** The folder part of a relative output name, with its separator: "x/a.zip" gives "x/". */
    public static String withSeparator(String name) {
        return name.substring(0, name.lastIndexOf('/') + 1);
    }

    /** An output name without its archive extension, a ".tar" before it included. */
    public static String getOutputStem(String name) {
        String stem = withSeparator(name) + getBaseName(name);
        return stem.endsWith(".tar") ? stem.substring(0, stem.length() - 4) : stem;
    }

    /** A file: or bare path URI as a file: URI without doubled or trailing separators; others stay. */
    public static Uri normalizeUri(Uri uri) {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return Uri.fromFile(new File(PathNormalizer.normalize(uri.getPath())));
        }
        return uri;
    }

    public static boolean isExternalStoragePath(String path) {
        String root = Environment.getExternalStorageDirectory().getPath();
        return path != null && (path.equals(root) || path.startsWith(root + "/"));
    }

    /** The path of the media store's image collection (content://media/external/images/media). */
    public static boolean isGalleryPath(String path) {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getPath().equals(path);
    }

    /** A local path the app can't write. */
    public static boolean isReadOnlyPath(String path) {
        return isLocalPath(path) && !new File(path).canWrite();
    }

    /** A local path reached through a link: its real path differs. */
    public static boolean isMappedPath(String path) {
        if (!isLocalPath(path)) {
            return false;
        }
        File file = new File(path);
        try {
            return !file.getCanonicalPath().equals(file.getAbsolutePath());
        } catch (IOException e) {
            return false;
        }
    }
}
