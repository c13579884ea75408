/*
 * Shows one folder at a time: a first row "..", then the folder's subfolders and, when showFiles
 * is on, its files, with folders ahead of files and each group sorted by name ignoring case. open
 * rebuilds the path line and the list on every move, and it writes the shown folder into the
 * filter when that filter is a FileSelectionOptions. Ticked files are kept in selectedFiles by
 * path, so ticks survive moving between folders and are reapplied whenever the rows are rebuilt.
 */
package renroro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renroro.filecontrolmanager.ekiaxmodule.activity.RenroroSettingActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Browses the device storage in a dialog: ".." goes up, a folder opens, a file is (un)selected when
 * multi-select is on. The folder shown is the selection.
 */
public class FileBrowserDialog extends AlertDialog {
    /**
     * Handed to FileUtil.listFiles for every folder; when it is a FileSelectionOptions, it also
     * receives the shown folder's path.
     */
    private final FileFilter filter;
    private final boolean showFiles;
    private final TextView pathView;
    private final ListView listView;
    /** The dialog's view: the path above the list; subclasses add their rows to it. */
    protected final LinearLayout layout;
    private final List<FileEntry> entries = new ArrayList<>();
    /**
     * LinkedHashMap keeps the files in tick order, so a file that is unticked and ticked again
     * moves to the end.
     */
    private final Map<String, FileEntry> selectedFiles = new LinkedHashMap<>();
    private File currentFolder;
    private boolean multiSelect;

    public FileBrowserDialog(Context context, String path, FileFilter filter, boolean cancelable) {
        this(context, path, filter, cancelable, true);
    }

    /** showFiles false lists folders only. */
    public FileBrowserDialog(Context context, String path, FileFilter filter, boolean cancelable,
                             boolean showFiles) {
        super(context);
        this.filter = filter;
        this.showFiles = showFiles;
        setCancelable(cancelable);
        pathView = new TextView(context);
        listView = new ListView(context);
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(pathView);
        layout.addView(listView);
        setView(layout);
        listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(position));
        open(new File(path));
    }

    /** Lists hidden entries; by default as the settings say. */
    public boolean isHiddenFilesShown() {
        return RenroroSettingActivity.isHiddenFilesShown();
    }

    public void setTitle(String title, Drawable icon) {
        setTitle(title);
        setIcon(icon);
    }

    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_POSITIVE, text, listener);
    }

    public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, text, listener);
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
        listView.setChoiceMode(multiSelect ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        // Reopens the same folder so the rows switch between plain and check-box layouts and the
        // ticks are reapplied.
        open(currentFolder);
    }

    public File getCurrentFolder() {
        return currentFolder;
    }

    /** The folder shown: what a folder browser selects. */
    public File getSelection() {
        return currentFolder;
    }

    public FileSelectionOptions getSelectionOptions() {
        return filter instanceof FileSelectionOptions ? (FileSelectionOptions) filter : null;
    }

    /** The files ticked, in the order they were ticked. */
    public List<FileEntry> getSelectedFiles() {
        // Returns a copy, so the caller can change it without touching the selection.
        return new ArrayList<>(selectedFiles.values());
    }

    private void open(File folder) {
        currentFolder = folder;
        // Keeps the options' selectedPath on the folder now shown.
        if (getSelectionOptions() != null) {
            getSelectionOptions().selectedPath = folder.getPath();
        }
        entries.clear();
        for (FileEntry entry : FileUtil.listFiles(folder.getPath(), filter)) {
            boolean isDirectory = entry.getType().isDirectory();
            // Folders always pass and files pass only with showFiles; a name starting with a dot,
            // such as ".git", passes only when hidden files are shown.
            if ((isDirectory || showFiles) && (isHiddenFilesShown() || !entry.getName().startsWith("."))) {
                entries.add(entry);
            }
        }
        entries.sort(Comparator.comparing((FileEntry e) -> !e.getType().isDirectory())
                .thenComparing(FileEntry::getName, String.CASE_INSENSITIVE_ORDER));
        List<String> names = new ArrayList<>();
        // Row 0 is always "..", so list position p shows entries[p - 1]; the tick loop below and
        // onItemClick rely on this offset.
        names.add("..");
        for (FileEntry entry : entries) {
            names.add(entry.getType().isDirectory() ? entry.getName() + "/" : entry.getName());
        }
        pathView.setText(folder.getPath());
        listView.setAdapter(new ArrayAdapter<>(getContext(), multiSelect
                ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1, names));
        for (int i = 0; i < entries.size(); i++) {
            listView.setItemChecked(i + 1, selectedFiles.containsKey(entries.get(i).getPath()));
        }
        onFolderOpened(folder);
    }

    /** Called each time a folder is shown, the first one included (before a subclass is set up). */
    protected void onFolderOpened(File folder) {
    }

    private void onItemClick(int position) {
        if (position == 0) {
            File parent = currentFolder.getParentFile();
            // At the file system root getParentFile is null, so the same folder is reopened.
            open(parent != null ? parent : currentFolder);
            return;
        }
        FileEntry entry = entries.get(position - 1);
        if (entry.getType().isDirectory()) {
            open(new File(entry.getPath()));
        } else if (multiSelect && selectedFiles.remove(entry.getPath()) == null) {
            selectedFiles.put(entry.getPath(), entry);
        }
    }
}
