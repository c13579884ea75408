package renroro;

import android.content.Intent;

public final class IntentUtils {
    private IntentUtils() {
    }

    /** Another app's activity opens in a task of its own. */
    public static boolean needsNewTask(String packageName) {
        return !"com.ekia.files.farchiver".equals(packageName);
    }

    public static void addFlags(Intent intent, int flags) {
        intent.addFlags(flags);
    }
}
