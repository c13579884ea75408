package renroro;

import java.io.File;

public final class PathNormalizer {
    private PathNormalizer() {
    }

    /** The path without doubled or trailing separators: "/a//b/" gives "/a/b". */
    public static String normalize(String path) {
        return new File(path).getPath();
    }
}
