// Stand-in for androidx.appcompat's AppCompatDelegate: setLocalNightMode, applied to the
// activity's resources configuration (-1 follows the system, 1 is day, 2 is night).
package androidx.appcompat.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

public class AppCompatDelegate {
    private final Activity activity;

    AppCompatDelegate(Activity activity) {
        this.activity = activity;
    }

    public void setLocalNightMode(int mode) {
        if (mode != 1 && mode != 2) {
            return;
        }
        Resources res = activity.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        int night = mode == 2 ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO;
        config.uiMode = (config.uiMode & ~Configuration.UI_MODE_NIGHT_MASK) | night;
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
