package renroro;

/** A folder's sort order. */
public final class SortSpec {
    /** Folders first, then by name: the order the file lists use. */
    public static final int BY_NAME = 0;

    private SortSpec() {
    }

    public static Builder create(String dir, int order) {
        return new Builder(dir, order);
    }

    public static final class Builder {
        final String dir;
        final int order;

        Builder(String dir, int order) {
            this.dir = dir;
            this.order = order;
        }
    }
}
