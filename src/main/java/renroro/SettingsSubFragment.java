/*
 * Builds the archive settings screen in code as four list choices: the zip level, the 7z level,
 * the 7z method and the 7z thread count. Each choice reads its current value from a static getter
 * of RenroroSettingActivity and passes a changed value to the matching setter. The one helper,
 * list, wires up each choice the same way, and onCreate only supplies the titles, the entries, the
 * values and the getter and setter pair.
 */
package renroro;

import android.content.Context;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.ekia.files.farchiver.R;
import com.github.dalvavel.archive.CompressLevel;
import com.renroro.filecontrolmanager.ekiaxmodule.activity.RenroroSettingActivity;

import java.util.function.Consumer;

/** The archive settings: default levels of zip and 7z, the 7z method and its thread count. */
@SuppressWarnings("deprecation")
public class SettingsSubFragment extends PreferenceFragment {

    /** A choice of one value that shows its entry as summary and hands a new value to the setter. */
    static ListPreference list(Context context, int title, CharSequence[] entries, String[] values,
                               String current, Consumer<String> setter) {
        ListPreference pref = new ListPreference(context);
        // The framework does not store the value itself; the setter passed in is the only place a
        // choice is kept.
        pref.setPersistent(false);
        pref.setTitle(title);
        pref.setDialogTitle(title);
        pref.setEntries(entries);
        pref.setEntryValues(values);
        pref.setValue(current);
        // With a ListPreference, "%s" in the summary is replaced by the entry of the current
        // value, so the row shows the choice made.
        pref.setSummary("%s");
        // Returning true lets the preference accept v, so its value and summary update after the
        // setter has run.
        pref.setOnPreferenceChangeListener((p, v) -> {
            setter.accept((String) v);
            return true;
        });
        return pref;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());

        // Entries and values are placed at the index of each level's ordinal, so the value for a
        // level is its ordinal as text: the third constant gets "2", which Integer.parseInt turns
        // back into 2 for the setter.
        CompressLevel[] levels = CompressLevel.values();
        String[] levelNames = new String[levels.length];
        String[] levelValues = new String[levels.length];
        for (CompressLevel level : levels) {
            levelNames[level.ordinal()] = level.name();
            levelValues[level.ordinal()] = String.valueOf(level.ordinal());
        }
        screen.addPreference(list(getActivity(), R.string.settings_zip_level, levelNames, levelValues,
                String.valueOf(RenroroSettingActivity.getZipCompressLevel().ordinal()),
                v -> RenroroSettingActivity.setZipCompressLevel(Integer.parseInt(v))));
        screen.addPreference(list(getActivity(), R.string.settings_7z_level, levelNames, levelValues,
                String.valueOf(RenroroSettingActivity.get7zCompressLevel().ordinal()),
                v -> RenroroSettingActivity.set7zCompressLevel(Integer.parseInt(v))));

        // The method names serve as both the shown entries and the stored values.
        String[] methods = {"flzma2", "lzma2", "lzma", "ppmd", "bzip2"};
        screen.addPreference(list(getActivity(), R.string.settings_7z_method, methods, methods,
                RenroroSettingActivity.get7zMethod(), RenroroSettingActivity::set7zMethod));

        String[] threads = {"0", "1", "2", "4", "8"};
        // The values are cloned, so changing only the first shown entry to the "auto" text keeps
        // "0" as the stored value.
        CharSequence[] threadNames = threads.clone();
        threadNames[0] = getText(R.string.settings_threads_auto);
        screen.addPreference(list(getActivity(), R.string.settings_7z_threads, threadNames, threads,
                String.valueOf(RenroroSettingActivity.get7zParallelism()),
                v -> RenroroSettingActivity.set7zParallelism(Integer.parseInt(v))));
        // The screen is set once every preference has been added.
        setPreferenceScreen(screen);
    }
}
