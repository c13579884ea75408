/*
 * Callers set the message, listener and auto-close flag and attach the TaskDialog before start,
 * which hands run to a background thread. run copies each top-level entry in order and posts the
 * progress to the main thread after each one. After the loop it posts a single step that reports
 * the failures and ends the dialog. copy works through a folder's children recursively, and
 * freeName keeps each copy from replacing an existing file.
 */
package renroro;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Copies files (and folders with all they hold) into a folder in the background. A name that is
 * taken there gets " (n)" before its extension. Progress goes to the TaskDialog that shows the
 * task, the outcome to its SaveListener.
 */
public class SaveTask {
    private final FileManager manager;
    private final List<FileEntry> files;
    private final FileEntry destination;
    private String message;
    private SaveListener listener;
    private boolean autoClose;
    private TaskDialog dialog;

    public SaveTask(FileManager manager, List<FileEntry> files, FileEntry destination) {
        this.manager = manager;
        this.files = files;
        this.destination = destination;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setListener(SaveListener listener) {
        this.listener = listener;
    }

    /** Whether the dialog closes itself when the task ends. */
    public void setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
    }

    void attach(TaskDialog dialog) {
        this.dialog = dialog;
    }

    public void start() {
        MainThreadRunner.runInBackground(this::run);
    }

    private void run() {
        List<String> failed = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            FileEntry file = files.get(i);
            try {
                copy(file, new File(destination.getPath()));
            } catch (IOException e) {
                // Only the top-level entry's name is recorded, even when a file deep inside it
                // failed, and the loop goes on with the next entry.
                failed.add(file.getName());
            }
            // This is an effectively final copy for the posted lambda. After the second of five
            // entries, the dialog shows 2 of 5.
            int done = i + 1;
            MainThreadRunner.post(() -> {
                if (dialog != null) {
                    dialog.setProgress(done, files.size());
                }
            });
        }
        MainThreadRunner.post(() -> {
            // The failure report is sent only when something failed. Successes are reported file
            // by file through onSaved.
            if (listener != null && !failed.isEmpty()) {
                listener.onFailed(failed);
            }
            if (dialog != null) {
                dialog.onTaskEnd(autoClose);
            }
        });
    }

    private void copy(FileEntry source, File folder) throws IOException {
        // A folder gets a free name too, so copying "docs" next to an existing "docs" makes "docs
        // (1)", and its children go inside that.
        File target = freeName(folder, source.getName());
        if (source.getType().isDirectory()) {
            // freeName chose a name that did not exist, so false here means the folder could not
            // be created.
            if (!target.mkdirs()) {
                throw new IOException("cannot create " + target);
            }
            for (FileEntry child : manager.listFiles(source.getPath())) {
                copy(child, target);
            }
            return;
        }
        // try-with-resources closes both streams, even when reading or writing throws.
        try (InputStream in = source.openInputStream(); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[64 * 1024];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        }
        // This runs on the background thread, once for each file written.
        if (listener != null) {
            listener.onSaved(target.getPath());
        }
    }

    private static File freeName(File folder, String name) {
        File target = new File(folder, name);
        String base = PathUtil.getBaseName(name);
        // The extension is whatever follows the base name. For "a.tar.gz" the base is "a.tar" and
        // the extension ".gz", giving "a.tar (1).gz". For ".hidden" the extension is empty, giving
        // ".hidden (1)".
        String extension = name.substring(base.length());
        for (int n = 1; target.exists(); n++) {
            target = new File(folder, base + " (" + n + ")" + extension);
        }
        return target;
    }
}
