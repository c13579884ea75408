package renroro;

import java.io.File;

/** Checks a folder picked to save into. */
public final class PathValidator {
    private PathValidator() {
    }

    /** A folder that exists and can be written. */
    public static boolean isValid(String path) {
        File folder = new File(path);
        return folder.isDirectory() && folder.canWrite();
    }
}
