package renroro;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Map;

import app.prefs.AppPreferences;
import app.style.theme.ThemeHelper;

public final class ThemeManager {
    private ThemeManager() {
    }

    /** Rebuilds the open screens that were built with another theme than the one now chosen. */
    public static void applyTheme(String theme) {
        int selected = AppPreferences.themeIndex(theme);
        for (Map.Entry<Activity, Integer> entry : new ArrayList<>(ThemeHelper.activityThemes.entrySet())) {
            if (entry.getValue() != selected) {
                entry.getKey().recreate();
            }
        }
    }
}
