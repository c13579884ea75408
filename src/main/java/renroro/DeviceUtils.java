package renroro;

import android.content.Context;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    /** A dimension resource in whole pixels. */
    public static int getDimension(Context context, int dimenId) {
        return context.getResources().getDimensionPixelSize(dimenId);
    }
}
