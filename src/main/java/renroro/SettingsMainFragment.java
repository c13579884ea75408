package renroro;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.ekia.files.farchiver.R;
import com.renroro.filecontrolmanager.ekiaxmodule.activity.RenroroSettingActivity;

/** The settings screen: theme, hidden files, recycle bin, and the way to the archive settings. */
@SuppressWarnings("deprecation")
public class SettingsMainFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());

        String[] themes = {"Dark", "Light"};
        screen.addPreference(SettingsSubFragment.list(getActivity(), R.string.settings_theme,
                new CharSequence[]{getText(R.string.settings_theme_dark), getText(R.string.settings_theme_light)},
                themes, RenroroSettingActivity.getThemeSetting(),
                value -> RenroroSettingActivity.setThemeSetting(value)));

        CheckBoxPreference hidden = new CheckBoxPreference(getActivity());
        hidden.setTitle(R.string.settings_hidden_files);
        hidden.setChecked(RenroroSettingActivity.isHiddenFilesShown());
        hidden.setOnPreferenceChangeListener((p, v) -> {
            RenroroSettingActivity.setHiddenFilesShown((Boolean) v);
            return true;
        });
        screen.addPreference(hidden);

        CheckBoxPreference recycle = new CheckBoxPreference(getActivity());
        recycle.setTitle(R.string.settings_recycle);
        recycle.setChecked(RenroroSettingActivity.isRecycleEnabled());
        recycle.setOnPreferenceChangeListener((p, v) -> {
            RenroroSettingActivity.setRecycleEnabled((Boolean) v);
            return true;
        });
        screen.addPreference(recycle);

        Preference archive = new Preference(getActivity());
        archive.setTitle(R.string.settings_archive);
        archive.setOnPreferenceClickListener(p -> {
            getFragmentManager().beginTransaction().replace(R.id.container, new SettingsSubFragment()).commit();
            return true;
        });
        screen.addPreference(archive);
        setPreferenceScreen(screen);
    }
}
