/*
 * A raw List that also gives access to the underlying values, a mutable copy, writing to a
 * ByteString, and item lookup by index.
 */
package app.metrics.core;

import java.util.List;

public interface ValueList extends List {
    List<?> getValues();

    ValueList mutableCopy();

    void writeTo(ByteString output);

    Object getItem(int i);
}
