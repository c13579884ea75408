/*
 * Loads a drawable resource by its id through the application instance's context, so callers need
 * no context of their own.
 */
package renroro;

import android.graphics.drawable.Drawable;

import com.renroro.filecontrolmanager.RenroroApplication;

public final class IconUtils {
    private IconUtils() {
    }

    public static Drawable getDrawable(int drawableId) {
        return RenroroApplication.getInstance().getDrawable(drawableId);
    }
}
