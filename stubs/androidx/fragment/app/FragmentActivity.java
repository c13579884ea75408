// Stand-in for androidx.fragment's FragmentActivity: a plain android.app.Activity.
package androidx.fragment.app;

import android.app.Activity;
import android.app.FragmentManager;

public class FragmentActivity extends Activity {
    /** The framework's fragment manager: fragments here are android.app fragments. */
    @SuppressWarnings("deprecation")
    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }
}
