package app.jobs;

import java.util.concurrent.atomic.AtomicReference;

import app.style.nightmode.NightModeHelper;

/** App-wide state that every BaseActivity reads: the night mode its delegate applies. */
public final class NightModeSetting {
    public static final AtomicReference<NightModeHelper.NightMode> nightMode =
            new AtomicReference<>(NightModeHelper.NightMode.FOLLOW_SYSTEM);

    private NightModeSetting() {
    }
}
