/*
 * Returns the device's API level from Build.VERSION.SDK_INT.
 */
package renroro;

import android.os.Build;

public final class VersionUtils {
    private VersionUtils() {
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }
}
