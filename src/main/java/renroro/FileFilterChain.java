/*
 * Combines any number of filters into one FileFilter, testing an entry against each in the order
 * they were added and stopping at the first that rejects it.
 */
package renroro;

import java.util.ArrayList;
import java.util.List;

/** Keeps an entry only when each of its filters keeps it. */
public class FileFilterChain implements FileFilter {
    private final List<FileFilter> filters = new ArrayList<>();

    /**
     * A null first filter is skipped, so a chain built from null with nothing added accepts every
     * entry.
     */
    public FileFilterChain(FileFilter first) {
        if (first != null) {
            filters.add(first);
        }
    }

    public void addFilter(FileFilter filter) {
        filters.add(filter);
    }

    @Override
    public boolean accept(FileEntry file) {
        for (FileFilter filter : filters) {
            if (!filter.accept(file)) {
                return false;
            }
        }
        return true;
    }
}
