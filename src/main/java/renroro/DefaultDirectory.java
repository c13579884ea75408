package renroro;

import android.os.Environment;

/** Where the archive dialogs start when no folder is given. */
public final class DefaultDirectory {
    private DefaultDirectory() {
    }

    /** The device's built-in shared storage. */
    public static String getBuildinStoragePath() {
        return Environment.getExternalStorageDirectory().getPath();
    }
}
