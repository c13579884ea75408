package renroro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.format.Formatter;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ekia.files.farchiver.R;
import com.renroro.filecontrolmanager.ekiaxmodule.activity.RenroroSettingActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Storage analysis of a folder: walks its tree on a worker thread, reporting each folder it reads
 * (to the progress listener and, when asked, the progress list), then shows the result cards: the
 * analysed folder's totals, the count and size per file type (the name's extension) and the
 * largest files. Dot-files and dot-folders count only with deep analysis on. The results of
 * successive runs add up until reset.
 */
public class AnalysisPresenter {
    private static final int LARGEST_FILES = 10;
    /** How many of the folders read last the progress list shows. */
    private static final int PROGRESS_ROWS = 50;

    private final Activity activity;
    private final boolean listProgress;
    private final AnalysisListener listener;
    private final AnalysisProgressListener progressListener;
    private final List<List<String>> progressRows = new ArrayList<>();
    private final List<List<String>> cards = new ArrayList<>();
    private final LinesAdapter progressAdapter;
    private final LinesAdapter resultAdapter;
    private final Map<String, long[]> types = new HashMap<>();
    private final List<File> largest = new ArrayList<>();
    private long fileCount;
    private long folderCount;
    private long totalSize;
    private String path;
    private volatile Thread walker;

    public AnalysisPresenter(Activity activity, RecyclerView progressList, RecyclerView resultList, boolean listProgress,
                             AnalysisListener listener, AnalysisProgressListener progressListener) {
        this.activity = activity;
        this.listProgress = listProgress;
        this.listener = listener;
        this.progressListener = progressListener;
        progressAdapter = new LinesAdapter(progressRows, false);
        resultAdapter = new LinesAdapter(cards, true);
        progressList.setAdapter(progressAdapter);
        resultList.setAdapter(resultAdapter);
    }

    /** Walks the folder (each storage root for "/") in the background, then shows the cards. */
    public void analyze(String path) {
        this.path = path;
        List<String> roots = "/".equals(path) && !AnalysisRoots.get().isEmpty() ? AnalysisRoots.get() : List.of(path);
        boolean deep = RenroroSettingActivity.isDeepAnalysisEnabled();
        Thread thread = new Thread(() -> walk(roots, deep), "analysis");
        walker = thread;
        thread.start();
    }

    private void walk(List<String> roots, boolean deep) {
        Walk result = new Walk();
        Deque<File> folders = new ArrayDeque<>();
        for (String root : roots) {
            folders.push(new File(root));
        }
        if (!folders.peek().isDirectory()) {
            MainThreadRunner.post(listener::onAnalysisExit);
            return;
        }
        while (!folders.isEmpty()) {
            if (walker != Thread.currentThread()) {
                return;
            }
            File folder = folders.pop();
            MainThreadRunner.post(() -> showProgress(folder.getPath()));
            File[] children = folder.listFiles();
            for (File child : children == null ? new File[0] : children) {
                if (!deep && child.getName().startsWith(".")) {
                    continue;
                }
                if (child.isDirectory()) {
                    result.folders++;
                    // a link to a folder is counted, not followed, so a loop of links ends
                    if (!Files.isSymbolicLink(child.toPath())) {
                        folders.push(child);
                    }
                } else {
                    result.files.add(child);
                }
            }
        }
        Thread self = Thread.currentThread();
        MainThreadRunner.post(() -> {
            // a walk stopped by reset or destroy after its last folder shows nothing
            if (walker != self) {
                return;
            }
            add(result);
            listener.onAnalysisFinished();
        });
    }

    private void showProgress(String folder) {
        progressListener.onProgress(folder);
        if (listProgress) {
            if (progressRows.size() == PROGRESS_ROWS) {
                progressRows.remove(0);
            }
            progressRows.add(List.of(folder));
            progressAdapter.notifyDataSetChanged();
        }
    }

    private void add(Walk result) {
        folderCount += result.folders;
        for (File file : result.files) {
            long size = file.length();
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            String type = dot > 0 ? name.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
            long[] countAndSize = types.computeIfAbsent(type, t -> new long[2]);
            countAndSize[0]++;
            countAndSize[1] += size;
            fileCount++;
            totalSize += size;
            largest.add(file);
        }
        largest.sort((a, b) -> Long.compare(b.length(), a.length()));
        largest.subList(Math.min(LARGEST_FILES, largest.size()), largest.size()).clear();
        showCards();
    }

    private void showCards() {
        cards.clear();
        cards.add(List.of(path, activity.getString(R.string.analysis_total, fileCount, folderCount, size(totalSize))));
        List<String> typeCard = new ArrayList<>();
        typeCard.add(activity.getString(R.string.analysis_types));
        types.entrySet().stream()
                .sorted((a, b) -> Long.compare(b.getValue()[1], a.getValue()[1]))
                .forEach(e -> typeCard.add(activity.getString(R.string.analysis_type_row,
                        e.getKey().isEmpty() ? activity.getString(R.string.analysis_no_type) : e.getKey(),
                        e.getValue()[0], size(e.getValue()[1]))));
        cards.add(typeCard);
        List<String> largestCard = new ArrayList<>();
        largestCard.add(activity.getString(R.string.analysis_largest));
        for (File file : largest) {
            largestCard.add(activity.getString(R.string.analysis_file_row, file.getPath(), size(file.length())));
        }
        cards.add(largestCard);
        resultAdapter.notifyDataSetChanged();
    }

    private String size(long bytes) {
        return Formatter.formatFileSize(activity, bytes);
    }

    /** Clears the results and the progress list, so the next analyze starts from nothing. */
    public void reset() {
        walker = null;
        types.clear();
        largest.clear();
        fileCount = 0;
        folderCount = 0;
        totalSize = 0;
        cards.clear();
        progressRows.clear();
        resultAdapter.notifyDataSetChanged();
        progressAdapter.notifyDataSetChanged();
    }

    /** A card's screen changed files under the analysed folder: the analysis runs again. */
    public void onCardResult(String path, int cardResultCode, Intent data) {
        reset();
        analyze(this.path);
    }

    /** Stops a running walk; its results are not shown. */
    public void destroy() {
        walker = null;
    }

    /** What one walk found. */
    private static final class Walk {
        final List<File> files = new ArrayList<>();
        long folders;
    }

    /** One list item per entry: its lines, the first one bold on a card. */
    private static final class LinesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<List<String>> items;
        private final boolean cards;

        LinesAdapter(List<List<String>> items, boolean cards) {
            this.items = items;
            this.cards = cards;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout layout = new LinearLayout(parent.getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            int padding = (int) (parent.getResources().getDisplayMetrics().density * (cards ? 12 : 4));
            layout.setPadding(padding, padding, padding, padding);
            if (cards) {
                layout.setBackgroundColor(ThemeUtils.resolveColor(parent.getContext(), R.attr.colorSurface));
            }
            return new RecyclerView.ViewHolder(layout) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            LinearLayout layout = (LinearLayout) holder.itemView;
            layout.removeAllViews();
            for (String line : items.get(position)) {
                TextView text = new TextView(layout.getContext());
                text.setText(line);
                if (cards && layout.getChildCount() == 0) {
                    text.setTypeface(Typeface.DEFAULT_BOLD);
                }
                layout.addView(text);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
