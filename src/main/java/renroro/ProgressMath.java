package renroro;

/** Progress arithmetic of the archive jobs. */
public final class ProgressMath {
    private ProgressMath() {
    }

    /** completed as a whole percentage of total, 0 while total is unknown. */
    public static int percent(long completed, long total) {
        return total <= 0 ? 0 : (int) (completed * 100 / total);
    }
}
