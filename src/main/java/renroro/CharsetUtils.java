package renroro;

import java.nio.charset.Charset;

/** The text encodings a file can be read or saved in. */
public final class CharsetUtils {
    /** The first entry stands for "detect when reading"; it names no encoding to save in. */
    public static final String[] charsetNames = {"auto", "UTF-8", "UTF-16", "UTF-16BE", "UTF-16LE",
            "US-ASCII", "ISO-8859-1", "windows-1252", "GBK", "GB18030", "Big5", "Shift_JIS", "EUC-JP",
            "EUC-KR", "KOI8-R", "windows-1251"};

    private CharsetUtils() {
    }

    public static String getDefaultCharset() {
        return Charset.defaultCharset().name();
    }
}
