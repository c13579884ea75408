// Stand-in for androidx.preference's Preference: the framework Preference, with androidx's click
// listener type.
package androidx.preference;

import android.content.Context;
import android.util.AttributeSet;

@SuppressWarnings("deprecation")
public class Preference extends android.preference.Preference {
    public interface OnPreferenceClickListener {
        boolean onPreferenceClick(Preference preference);
    }

    public Preference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Unlike androidx, null is wrapped rather than removing the listener.
     */
    public void setOnPreferenceClickListener(OnPreferenceClickListener listener) {
        super.setOnPreferenceClickListener(preference -> listener.onPreferenceClick(this));
    }
}
