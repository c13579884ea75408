package app.prefs;

import android.content.Context;

import renroro.ThemePreferences;

public final class AppPreferences {
    /** Index of the chosen theme: 0 for "Dark", 1 for any other (light). */
    public static final int THEME_DARK = 0;

    private AppPreferences() {
    }

    public static int getSelectedTheme(Context context) {
        return themeIndex(ThemePreferences.getThemeName());
    }

    public static int themeIndex(String themeName) {
        return "Dark".equals(themeName) ? THEME_DARK : 1;
    }
}
