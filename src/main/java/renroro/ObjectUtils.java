/*
 * Equality that allows null: two nulls are equal, and a null never equals a value.
 */
package renroro;

import java.util.Objects;

public final class ObjectUtils {
    private ObjectUtils() {
    }

    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
