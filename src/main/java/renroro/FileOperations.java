package renroro;

import com.renroro.filecontrolmanager.RenroroApplication;
import com.renroro.filecontrolprovider.error.FileProviderException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Moves of whole folders on the device storage. */
public final class FileOperations {
    private FileOperations() {
    }

    /**
     * Moves the folder with all it holds to the target path: a rename on one volume, else a copy
     * followed by the removal of the source.
     */
    public static void moveFolder(String source, String target) throws FileProviderException {
        File from = new File(source);
        File to = new File(target);
        if (!from.isDirectory()) {
            throw new FileProviderException("no folder: " + source);
        }
        to.getParentFile().mkdirs();
        if (from.renameTo(to)) {
            return;
        }
        try {
            copy(from, to);
        } catch (IOException e) {
            throw new FileProviderException("move failed: " + source, e);
        }
        FileUtil.delete(RenroroApplication.getInstance(), source);
    }

    private static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            Files.createDirectories(to.toPath());
            for (File child : from.listFiles()) {
                copy(child, new File(to, child.getName()));
            }
        } else {
            Files.copy(from.toPath(), to.toPath());
        }
    }
}
