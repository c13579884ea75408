package renroro;

import android.net.Uri;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class StringUtil {
    private static final List<String> IMAGE_EXTENSIONS = Arrays.asList(
            "jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif", "ico");

    private StringUtil() {
    }

    /** Whether the path names an image file by its extension. */
    public static boolean isImagePath(String path) {
        return path != null && IMAGE_EXTENSIONS.contains(PathUtil.getExtension(PathUtil.getFileName(path)).toLowerCase(Locale.ROOT));
    }

    /** Whether the text carries %XX escapes, as a URI-encoded path does. */
    public static boolean isEncoded(String text) {
        return text.matches(".*%[0-9A-Fa-f]{2}.*");
    }

    public static String decodeString(String text) {
        return Uri.decode(text);
    }
}
