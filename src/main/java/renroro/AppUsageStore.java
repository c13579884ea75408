package renroro;

import android.content.Context;
import android.content.SharedPreferences;

import com.renroro.filecontrolmanager.RenroroApplication;

import java.util.HashMap;
import java.util.Map;

/** How often and when each app opened the files of an extension. */
public final class AppUsageStore {
    private static final AppUsageStore INSTANCE = new AppUsageStore();

    private AppUsageStore() {
    }

    public static AppUsageStore getInstance() {
        return INSTANCE;
    }

    /** One app's use for an extension. */
    public static class Usage {
        public final String packageName;
        public final int count;
        public final long lastUsed;

        Usage(String packageName, int count, long lastUsed) {
            this.packageName = packageName;
            this.count = count;
            this.lastUsed = lastUsed;
        }
    }

    /** The uses for the extension, by activity class name. */
    public Map<String, Usage> getUsageMap(String ext) {
        Map<String, Usage> usages = new HashMap<>();
        String prefix = ext + "|";
        for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
            if (entry.getKey().startsWith(prefix)) {
                String[] parts = String.valueOf(entry.getValue()).split("\\|");
                usages.put(entry.getKey().substring(prefix.length()),
                        new Usage(parts[0], Integer.parseInt(parts[1]), Long.parseLong(parts[2])));
            }
        }
        return usages;
    }

    /** Stores the app's use count for the extension, used now. */
    public void recordUsage(String packageName, String className, String ext, int count) {
        prefs().edit()
                .putString(ext + "|" + className, packageName + "|" + count + "|" + System.currentTimeMillis())
                .apply();
    }

    private static SharedPreferences prefs() {
        return RenroroApplication.getInstance().getSharedPreferences("app_usage", Context.MODE_PRIVATE);
    }
}
