package renroro;

import com.renroro.filecontrolmanager.ekiaxmodule.activity.RenroroSettingActivity;

public final class ThemePreferences {
    private ThemePreferences() {
    }

    /** The theme chosen in the settings. */
    public static String getThemeName() {
        return RenroroSettingActivity.getThemeSetting();
    }
}
