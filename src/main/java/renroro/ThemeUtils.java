package renroro;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;

public final class ThemeUtils {
    private ThemeUtils() {
    }

    /** The color the context's theme gives the attribute, 0 when it gives none. */
    public static int resolveColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return value.resourceId != 0 ? context.getColor(value.resourceId) : 0;
    }

    /** Colours the status bar and the action bar with the colour the theme gives the attribute. */
    public static void applyThemeColor(Activity activity, int attr) {
        int color = resolveColor(activity, attr);
        activity.getWindow().setStatusBarColor(color);
        if (activity.getActionBar() != null) {
            activity.getActionBar().setBackgroundDrawable(new ColorDrawable(color));
        }
    }

    /** The theme's list selector. */
    public static Drawable getListSelector(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.listChoiceBackgroundIndicator, value, true);
        return context.getDrawable(value.resourceId);
    }

    /** A rectangle in the color the theme gives the attribute, with corners of radiusDp. */
    public static Drawable getRoundedBackground(Context context, int attr, int radiusDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(resolveColor(context, attr));
        drawable.setCornerRadius(radiusDp * context.getResources().getDisplayMetrics().density);
        return drawable;
    }
}
