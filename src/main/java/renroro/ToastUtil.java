/*
 * Shows short or timed toasts from any thread by posting the Toast creation to the main thread.
 */
package renroro;

import android.content.Context;
import android.widget.Toast;

import com.renroro.filecontrolmanager.RenroroApplication;

/** Toasts from any thread; they are shown on the main thread. */
public final class ToastUtil {
    private ToastUtil() {
    }

    public static void show(int resId) {
        // The application context is used so that the toast does not depend on any activity being
        // alive.
        show(RenroroApplication.getInstance(), resId, Toast.LENGTH_SHORT);
    }

    public static void show(CharSequence text) {
        show(RenroroApplication.getInstance(), text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId, int duration) {
        // The text is resolved on the calling thread, and only the display is posted.
        show(context, context.getText(resId), duration);
    }

    public static void show(Context context, CharSequence text, int duration) {
        // makeText and show both run inside the posted runnable, so neither one runs off the main
        // thread.
        MainThreadRunner.post(() -> Toast.makeText(context, text, duration).show());
    }
}
