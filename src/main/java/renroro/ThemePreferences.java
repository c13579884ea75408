package renroro;

import android.preference.PreferenceManager;

import com.renroro.filecontrolmanager.RenroroApplication;

public final class ThemePreferences {
    private ThemePreferences() {
    }

    /** The theme chosen in the settings ("Dark" unless set). */
    public static String getThemeName() {
        return PreferenceManager.getDefaultSharedPreferences(RenroroApplication.getInstance())
                .getString("key_pref_theme_setting", "Dark");
    }
}
