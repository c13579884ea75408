/*
 * Keeps named instances in a static map that is guarded by the class lock, which getInstance and
 * the synchronized clearAll both take. getInstance looks up a name under that lock and returns any
 * cached entry. Otherwise it relaxes StrictMode to allow disk reads, and its finally block puts
 * the previous thread policy back.
 */
package app.metrics.core;

import android.content.Context;
import android.os.StrictMode;

import androidx.collection.ArrayMap;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

/** Cache of instances keyed by name. */
public final class InstanceCache implements Lookup {

    /** Instances by name. */
    public static final Map<String, InstanceCache> instances = new ArrayMap<>();

    public static InstanceCache getInstance(Context context, String name) {

        if (BuildInfo.isDebug()) {
            throw null;
        }

        // getInstance locks on the same class monitor that the static synchronized clearAll uses,
        // so a lookup never runs while the map is being cleared.
        synchronized (InstanceCache.class) {
            InstanceCache instance = instances.get(name);
            if (instance != null) {
                return instance;
            }

            StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
            try {
                throw null;
            } finally {
                // Restoring in finally puts the caller's StrictMode policy back even when the
                // block throws.
                StrictMode.setThreadPolicy(policy);
            }
        }
    }

    public static synchronized void clearAll() {

        Iterator<InstanceCache> iterator = instances.values().iterator();
        if (iterator.hasNext()) {
            Objects.requireNonNull(iterator.next());
            throw null;
        }

        instances.clear();
    }

    @Override
    public Object lookup(String componentName) {
        throw null;
    }
}
