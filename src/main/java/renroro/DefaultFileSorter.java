/*
 * Sorts file entries in place by name, ignoring case, optionally putting folders ahead of files.
 */
package renroro;

import java.util.Comparator;
import java.util.List;

/** By name, case aside, folders first when asked. */
public class DefaultFileSorter implements FileSorter {
    private final boolean foldersFirst;

    public DefaultFileSorter(boolean foldersFirst) {
        this.foldersFirst = foldersFirst;
    }

    @Override
    public void sort(List<FileEntry> entries) {
        Comparator<FileEntry> byName = Comparator.comparing(FileEntry::getName, String.CASE_INSENSITIVE_ORDER);
        // False orders before true, so negating isDirectory puts folder b before file A.txt.
        entries.sort(foldersFirst ? Comparator.comparing((FileEntry e) -> !e.getType().isDirectory()).thenComparing(byName) : byName);
    }
}
