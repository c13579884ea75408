package app.base;

import android.app.ActivityManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import app.jobs.NightModeSetting;
import app.prefs.AppPreferences;
import app.style.nightmode.NightModeHelper;
import app.style.theme.ThemeHelper;

import com.ekia.files.farchiver.R;

import renroro.PermissionHelper;
import renroro.ThemeUtils;
import util.android.ext.Extensions;

public abstract class BaseActivity extends AppCompatActivity
{
    public boolean delegateAttached;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        int selectedAppTheme = AppPreferences.getSelectedTheme(this);
        ThemeHelper.activityThemes.put(this, selectedAppTheme);
        int themeId = ThemeHelper.resolveThemeId(selectedAppTheme, this);
        // The theme must be set before super.onCreate, which builds the window from the current
        // theme.
        setTheme(themeId);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int surfaceColor = ThemeUtils.resolveColor(this, R.attr.colorSurface);

            // the recents entry only takes an opaque color
            if (surfaceColor != 0 && Color.alpha(surfaceColor) == 255) {
                setTaskDescription(new ActivityManager.TaskDescription(null, null, surfaceColor));
            }
        }

        super.onCreate(savedInstanceState);
    }

    /** Whether the screen may run: the app can use the device storage. */
    protected boolean isActivityValid()
    {
        return PermissionHelper.isGranted(this);
    }

    /** Display mode 1: a floating screen over the one below, without a title bar. */
    public void setDisplayMode(int mode)
    {
        if (mode == 1) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
    }

    @Override
    public AppCompatDelegate getDelegate()
    {
        AppCompatDelegate delegate = super.getDelegate();

        // The flag is set before the nested getDelegate() call below, so that call returns at once instead
        // of recursing, and the activity is added to NightModeHelper.activities only once.
        if (!delegateAttached) {
            delegateAttached = true;
            NightModeHelper.activities.add(this);
            int nightMode = Extensions.requireValue(NightModeSetting.nightMode).value;
            getDelegate().setLocalNightMode(nightMode);
        }
        return delegate;
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        // If the superclass does not handle the call, the activity finishes. True is returned
        // either way.
        if (!super.onSupportNavigateUp()) {
            finish();
        }
        return true;
    }
}
