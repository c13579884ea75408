package renroro;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** One file or folder of the device storage, as the file lists show it. */
public class FileEntry {
    private final File file;
    private final String path;

    public FileEntry(File file) {
        this.file = file;
        this.path = file.getPath();
    }

    /** An entry whose path is kept as given, such as a saved account's "mega://..." path. */
    public FileEntry(String path) {
        this.file = new File(path);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return file.getName();
    }

    public FileType getType() {
        return file.isDirectory() ? FileType.DIRECTORY : FileType.FILE;
    }

    public long getSize() {
        return file.length();
    }

    public long getLastModifiedTime() {
        return file.lastModified();
    }

    /** The file's bytes. */
    public InputStream openInputStream() throws IOException {
        return new FileInputStream(file);
    }
}
