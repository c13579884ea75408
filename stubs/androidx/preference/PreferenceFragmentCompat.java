// Stand-in for androidx.preference's PreferenceFragmentCompat: the framework PreferenceFragment,
// with the minified members the code calls (v: onCreatePreferences, n: addPreferencesFromResource,
// b: findPreference).
package androidx.preference;

import android.os.Bundle;

@SuppressWarnings("deprecation")
public abstract class PreferenceFragmentCompat extends android.preference.PreferenceFragment {
    public abstract void v(Bundle savedInstanceState, String rootKey);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        v(savedInstanceState, null);
    }

    public void n(int preferencesResId) {
        addPreferencesFromResource(preferencesResId);
    }

    public Preference b(CharSequence key) {
        return (Preference) findPreference(key);
    }
}
