package renroro;

import android.webkit.MimeTypeMap;

import com.ekia.files.farchiver.R;

import java.util.Locale;

/** A file's type, from its name's extension. */
public final class FileTypeUtil {
    private FileTypeUtil() {
    }

    /** The MIME type of the name's extension, or null when it is unknown. */
    public static String getMimeType(String name) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(PathUtil.getExtension(name).toLowerCase(Locale.ROOT));
    }

    public static boolean isImage(FileEntry file) {
        String type = getMimeType(file.getName());
        return type != null && type.startsWith("image/");
    }

    /** The type icon: folder, image, archive or any other file. */
    public static int getIconRes(FileEntry file) {
        if (file.getType().isDirectory()) {
            return R.drawable.type_folder;
        }
        if (isImage(file)) {
            return R.drawable.type_image;
        }
        String type = getMimeType(file.getName());
        boolean archive = type != null && (type.contains("zip") || type.contains("compressed") || type.contains("tar"));
        return archive ? R.drawable.type_archive : R.drawable.type_file;
    }
}
