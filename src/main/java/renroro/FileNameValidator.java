package renroro;

/** Checks a file name typed by the user. */
public final class FileNameValidator {
    private FileNameValidator() {
    }

    /** A name needs some text and no NUL; "/" is allowed, it names a subfolder. */
    public static boolean isValid(String name) {
        return !name.trim().isEmpty() && name.indexOf('\0') < 0;
    }
}
