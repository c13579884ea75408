/*
 * Builds its preference screen in code rather than from XML. Each entry shows a value read from
 * RenroroSettingActivity and hands any change to that class's setter, because the preferences
 * themselves store nothing. The archive entry swaps SettingsSubFragment into the container.
 */
package renroro;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.ekia.files.farchiver.R;
import com.renroro.filecontrolmanager.ekiaxmodule.activity.RenroroSettingActivity;

import java.util.function.Consumer;

/** The settings screen: theme, hidden files, recycle bin, and the way to the archive settings. */
@SuppressWarnings("deprecation")
public class SettingsMainFragment extends PreferenceFragment {

    /**
     * The box starts from the given value, and a change goes to setter. Returning true lets the
     * box show the new state.
     */
    private CheckBoxPreference check(int title, boolean checked, Consumer<Boolean> setter) {
        CheckBoxPreference pref = new CheckBoxPreference(getActivity());
        // Not persistent, so the framework writes no shared preference; the setter alone keeps the
        // value.
        pref.setPersistent(false);
        pref.setTitle(title);
        pref.setChecked(checked);
        pref.setOnPreferenceChangeListener((p, v) -> {
            setter.accept((Boolean) v);
            return true;
        });
        return pref;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());

        // The labels and values pair by index, so the dark label stands for the stored value
        // "Dark".
        screen.addPreference(SettingsSubFragment.list(getActivity(), R.string.settings_theme,
                new CharSequence[]{getText(R.string.settings_theme_dark), getText(R.string.settings_theme_light)},
                new String[]{"Dark", "Light"}, RenroroSettingActivity.getThemeSetting(),
                RenroroSettingActivity::setThemeSetting));

        screen.addPreference(check(R.string.settings_hidden_files, RenroroSettingActivity.isHiddenFilesShown(),
                RenroroSettingActivity::setHiddenFilesShown));
        screen.addPreference(check(R.string.settings_recycle, RenroroSettingActivity.isRecycleEnabled(),
                RenroroSettingActivity::setRecycleEnabled));

        Preference archive = new Preference(getActivity());
        archive.setTitle(R.string.settings_archive);
        archive.setOnPreferenceClickListener(p -> {
            // No back-stack entry is added for this replacement.
            getFragmentManager().beginTransaction().replace(R.id.container, new SettingsSubFragment()).commit();
            return true;
        });
        screen.addPreference(archive);
        setPreferenceScreen(screen);
    }
}
