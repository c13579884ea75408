// Stand-in for androidx.preference's PreferenceFragmentCompat: the framework PreferenceFragment,
// calling onCreatePreferences from onCreate.
package androidx.preference;

import android.os.Bundle;

@SuppressWarnings("deprecation")
public abstract class PreferenceFragmentCompat extends android.preference.PreferenceFragment {
    public abstract void onCreatePreferences(Bundle savedInstanceState, String rootKey);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // rootKey is always null here; androidx reads it from the fragment's arguments.
        onCreatePreferences(savedInstanceState, null);
    }

    @Override
    public Preference findPreference(CharSequence key) {
        return (Preference) super.findPreference(key);
    }
}
