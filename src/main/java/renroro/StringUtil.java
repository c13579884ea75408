package renroro;

import android.net.Uri;

public final class StringUtil {
    private StringUtil() {
    }

    /** Whether the text carries %XX escapes, as a URI-encoded path does. */
    public static boolean isEncoded(String text) {
        return text.matches(".*%[0-9A-Fa-f]{2}.*");
    }

    public static String decodeString(String text) {
        return Uri.decode(text);
    }
}
