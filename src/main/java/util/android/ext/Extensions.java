/*
 * Holds a helper that reads an AtomicReference and fails fast with IllegalStateException while the
 * reference is still null.
 */
package util.android.ext;

import java.util.concurrent.atomic.AtomicReference;

public final class Extensions {
    private Extensions() {
    }

    /** The holder's value, which must be set. */
    public static <T> T requireValue(AtomicReference<T> holder) {
        T value = holder.get();
        // A null value throws here rather than at some later use.
        if (value == null) {
            throw new IllegalStateException("value not set");
        }
        return value;
    }
}
