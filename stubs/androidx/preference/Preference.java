// Stand-in for androidx.preference's Preference: the framework Preference, with the minified
// members the code calls (x0: setSummary, u0: setOnPreferenceClickListener, g: onPreferenceClick).
package androidx.preference;

import android.content.Context;
import android.util.AttributeSet;

@SuppressWarnings("deprecation")
public class Preference extends android.preference.Preference {
    public interface OnPreferenceClickListener {
        boolean g(Preference preference);
    }

    public Preference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void x0(CharSequence summary) {
        setSummary(summary);
    }

    public void u0(OnPreferenceClickListener listener) {
        setOnPreferenceClickListener(preference -> listener.g(this));
    }
}
