package renroro;

import java.util.List;

/** Puts a folder's entries in a list's order. */
public interface FileSorter {
    void sort(List<FileEntry> entries);
}
