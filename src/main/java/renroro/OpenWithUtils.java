package renroro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.renroro.filecontrolmanager.ekiaxmodule.activity.RenroroFileTransferStationActivity;

import java.util.List;
import java.util.Locale;

/** The apps that can open a file, and the app saved as the default for a file extension. */
public final class OpenWithUtils {
    private static final String PREFS = "open_with_defaults";

    private OpenWithUtils() {
    }

    /** One app activity that handles an intent, as the chooser lists it. */
    public static class AppOption {
        public final String packageName;
        public final String className;
        public final String action;
        public final CharSequence label;
        public final Drawable icon;
        public int count;
        public long lastUsed;
        private boolean checked;

        public AppOption(String packageName, String className, String action, CharSequence label, Drawable icon) {
            this.packageName = packageName;
            this.className = className;
            this.action = action;
            this.label = label;
            this.icon = icon;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }

    /** The app saved to open the files of one extension. */
    public static class DefaultOption {
        public final String packageName;
        public final String className;
        public final String action;

        public DefaultOption(String packageName, String className, String action) {
            this.packageName = packageName;
            this.className = className;
            this.action = action;
        }
    }

    /**
     * The activities that handle the intent, one option each. The app's own transfer station is left out:
     * all it does with a file is offer this chooser again.
     */
    public static AppOption[] queryOpenOptions(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        infos.removeIf(info -> RenroroFileTransferStationActivity.class.getName().equals(info.activityInfo.name));
        AppOption[] options = new AppOption[infos.size()];
        for (int i = 0; i < options.length; i++) {
            ResolveInfo info = infos.get(i);
            options[i] = new AppOption(info.activityInfo.packageName, info.activityInfo.name, null,
                    info.loadLabel(pm), info.loadIcon(pm));
        }
        return options;
    }

    public static void saveDefault(Context context, String ext, DefaultOption option) {
        prefs(context).edit()
                .putString(key(ext), option.packageName + "/" + option.className
                        + (option.action == null ? "" : "/" + option.action))
                .apply();
    }

    /** The app saved for the extension, null when none is. */
    public static DefaultOption loadDefault(Context context, String ext) {
        String value = prefs(context).getString(key(ext), null);
        if (value == null) {
            return null;
        }
        String[] parts = value.split("/", 3);
        return new DefaultOption(parts[0], parts[1], parts.length > 2 ? parts[2] : null);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String key(String ext) {
        return ext.toLowerCase(Locale.ENGLISH);
    }
}
