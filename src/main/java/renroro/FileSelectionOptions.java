package renroro;

/** What a FileBrowserDialog lists (every entry) and the folder picked in it so far. */
public class FileSelectionOptions implements FileFilter {
    /** The folder the browser shows; null before it lists one. */
    public String selectedPath;

    @Override
    public boolean accept(FileEntry file) {
        return true;
    }
}
