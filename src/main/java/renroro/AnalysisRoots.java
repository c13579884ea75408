package renroro;

import java.util.ArrayList;
import java.util.List;

/** The storage roots the analysis screen found; analysing "/" walks them. */
public final class AnalysisRoots {
    private static List<String> roots = new ArrayList<>();

    private AnalysisRoots() {
    }

    public static void update(List<String> paths) {
        roots = new ArrayList<>(paths);
    }

    static List<String> get() {
        return roots;
    }
}
