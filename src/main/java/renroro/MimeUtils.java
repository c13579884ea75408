package renroro;

import android.net.Uri;

public final class MimeUtils {
    private MimeUtils() {
    }

    /** The file path of a file: or bare path URI; any other URI as text. */
    public static String toPath(Uri uri) {
        return uri.getScheme() == null || "file".equals(uri.getScheme()) ? uri.getPath() : uri.toString();
    }
}
