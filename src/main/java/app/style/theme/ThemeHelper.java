package app.style.theme;

import android.app.Activity;
import android.content.Context;

import com.ekia.files.farchiver.R;

import java.util.Map;
import java.util.WeakHashMap;

import app.prefs.AppPreferences;

/** Maps the chosen theme to its style and records the theme each open activity was built with. */
public final class ThemeHelper {
    public static final ThemeHelper INSTANCE = new ThemeHelper();
    public static final Map<Activity, Integer> activityThemes = new WeakHashMap<>();

    private ThemeHelper() {
    }

    public static int resolveThemeId(int selectedTheme, Context context) {
        return selectedTheme == AppPreferences.THEME_DARK ? R.style.fm : R.style.fn;
    }
}
