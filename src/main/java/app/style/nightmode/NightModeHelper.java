package app.style.nightmode;

import android.app.Activity;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/** The open activities that follow the app's night mode, and the modes they take. */
public final class NightModeHelper {
    public static final Set<Activity> activities = Collections.newSetFromMap(new WeakHashMap<>());

    public enum NightMode {
        FOLLOW_SYSTEM(-1);

        /** The value AppCompatDelegate takes. */
        public final int value;

        NightMode(int value) {
            this.value = value;
        }
    }

    private NightModeHelper() {
    }
}
