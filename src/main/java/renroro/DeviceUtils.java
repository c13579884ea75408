package renroro;

import android.content.Context;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    /** A screen of at least 600dp on its shorter side. */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** A dimension resource in whole pixels. */
    public static int getDimension(Context context, int dimenId) {
        return context.getResources().getDimensionPixelSize(dimenId);
    }
}
