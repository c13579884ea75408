// Stand-in for the MEGA SDK's MegaNode (nz.mega.sdk): a file or folder of the account's cloud drive, which the
// stand-in keeps as a file under the account's folder on this machine.
package nz.mega.sdk;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;

public class MegaNode {
    final File file;

    MegaNode(File file) {
        this.file = file;
    }

    /** The node's handle, which stays with it through renames and moves: here the file's inode number. */
    public long getHandle() {
        try {
            return (Long) Files.getAttribute(file.toPath(), "unix:ino");
        } catch (IOException e) {
            return -1;
        }
    }

    public String getName() {
        return file.getName();
    }

    public boolean isFolder() {
        return file.isDirectory();
    }

    public long getSize() {
        return file.isDirectory() ? 0 : file.length();
    }

    /** Seconds since 1970, as MEGA keeps times. */
    public long getModificationTime() {
        return file.lastModified() / 1000;
    }

    /** Seconds since 1970. */
    public long getCreationTime() {
        try {
            return Files.readAttributes(file.toPath(), BasicFileAttributes.class).creationTime().toMillis() / 1000;
        } catch (IOException e) {
            return getModificationTime();
        }
    }
}
