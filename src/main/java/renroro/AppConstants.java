package renroro;

/** Build-wide switches. */
public final class AppConstants {
    private AppConstants() {
    }

    /** The FTP root folder may not be the file system's root "/". */
    public static boolean restrictRootSelection = true;
}
