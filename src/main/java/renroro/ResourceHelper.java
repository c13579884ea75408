/*
 * Reads a string array resource through the given context's resources.
 */
package renroro;

import android.content.Context;

public final class ResourceHelper {
    private ResourceHelper() {
    }

    public static String[] getStringArray(Context context, int resId) {
        return context.getResources().getStringArray(resId);
    }
}
