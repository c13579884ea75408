package renroro;

/** Decides which entries a listing keeps. */
public interface FileFilter {
    FileFilter ALL = file -> true;

    boolean accept(FileEntry file);
}
