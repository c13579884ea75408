package renroro;

/** The app's settings. */
public final class AppSettings {
    private static final AppSettings INSTANCE = new AppSettings();

    private AppSettings() {
    }

    public static AppSettings getInstance() {
        return INSTANCE;
    }

    /** The sort order of a folder: the file lists have one, folders first by name. */
    public int getSortOrder(String dir) {
        return SortSpec.BY_NAME;
    }

    public FileSorter getSorter(SortSpec.Builder spec) {
        return new DefaultFileSorter(true);
    }

    /** The sorter of the folder that holds the path. */
    public FileSorter getSorterForPath(String path) {
        String dir = PathUtil.getParentPath(path);
        return getSorter(SortSpec.create(dir, getSortOrder(dir)));
    }
}
