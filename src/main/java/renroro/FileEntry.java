package renroro;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** One file or folder of the device storage, as the file lists show it. */
public class FileEntry {
    private final File file;

    public FileEntry(File file) {
        this.file = file;
    }

    public String getPath() {
        return file.getPath();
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
