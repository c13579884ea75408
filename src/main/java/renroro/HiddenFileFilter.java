package renroro;

/**
 * Leaves out hidden files, those whose name starts with a dot, of the folder baseDir. The app keeps
 * no password-locked list of hidden files, so the password's hash changes nothing.
 */
public class HiddenFileFilter implements FileFilter {
    public HiddenFileFilter(String baseDir, int passwordHashCode) {
    }

    @Override
    public boolean accept(FileEntry file) {
        return !file.getName().startsWith(".");
    }
}
