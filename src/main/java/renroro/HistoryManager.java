package renroro;

import android.content.Context;

import com.renroro.filecontrolmanager.RenroroApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The folders visited (most recent first), the stored favorites and the cached thumbnails. */
public final class HistoryManager {
    private static final HistoryManager INSTANCE = new HistoryManager();

    private final List<String> recent = new ArrayList<>();

    private HistoryManager() {
    }

    public static HistoryManager getInstance() {
        return INSTANCE;
    }

    /** The visited folders, most recent first; the list stays the same object when cleared. */
    public List<String> getRecent() {
        return recent;
    }

    /** Puts the path at the front, once. */
    public void addRecent(String path) {
        recent.remove(path);
        recent.add(0, path);
    }

    public void clearRecent() {
        recent.clear();
    }

    public void clearFavorites() {
        RenroroApplication.getInstance().getSharedPreferences("favorites", Context.MODE_PRIVATE).edit().clear().apply();
    }

    public void clearThumbnails() {
        FileUtil.delete(RenroroApplication.getInstance(),
                new File(RenroroApplication.getInstance().getCacheDir(), "thumbnails").getPath());
    }
}
