/*
 * Takes the handed-over URI when constructed and registers itself with its view. start() then
 * turns that URI into a FileEntry and a MIME type and fills the view. The actions read the uri,
 * file and mimeType fields that start() sets, so start() has to run before them. The file, the
 * type or both may stay null, and each action checks for this in its own way.
 */
package renroro;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.text.format.Formatter;
import android.widget.Toast;

import com.ekia.files.farchiver.R;
import com.renroro.filecontrolmanager.OpenFileRenroroProvider;
import com.renroro.filecontrolmanager.RenroroApplication;
import com.renroro.filecontrolmanager.ekiaxmodule.activity.RenroroSelectInternalActivity;
import com.renroro.filecontrolmanager.ekiaxmodule.details.DetailsDialog;

import java.io.File;
import java.util.Collections;

/**
 * The file transfer station's actions on the one file a VIEW intent (its data) or a SEND intent
 * (its stream) hands over: open with, share, copy into a folder, details.
 */
public class FileTransferPresenter implements BasePresenter {
    private final FileTransferView view;
    private final Intent intent;
    private final Uri uri;
    private FileEntry file;
    private String mimeType;

    public FileTransferPresenter(FileTransferView view, Intent intent) {
        this.view = view;
        this.intent = intent;
        Uri data = intent.getData();
        // A SEND usually carries its file in EXTRA_STREAM rather than in the data. The data still
        // wins whenever it is set.
        if (data == null && Intent.ACTION_SEND.equals(intent.getAction())) {
            data = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        }
        uri = data;
        view.setPresenter(this);
    }

    @Override
    public void start() {
        if (uri != null) {
            ContentResolver resolver = RenroroApplication.getInstance().getContentResolver();
            // A content URI is resolved through the content resolver; any other scheme is read as
            // a plain storage path. In both cases file may be null.
            file = ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) ? UriFileUtil.fromUri(resolver, uri)
                    : FileManager.getInstance().getFileEntry(uri.getPath());
            // The intent's declared type wins. Otherwise the type is guessed from the file name's
            // extension, which can still give null.
            mimeType = intent.getType() != null ? intent.getType() : FileTypeUtil.getMimeType(file != null ? file.getName() : "");
        }
        // The view gets a copy of the intent with the resolved URI as its data, so a SEND's stream
        // looks like VIEW data. The caller's intent stays unchanged.
        view.handleIntent(uri == null ? intent : new Intent(intent).setData(uri));
        if (file != null) {
            view.showFileInfo(file, file.getName(),
                    Formatter.formatFileSize(RenroroApplication.getInstance(), file.getSize()));
            // The open-with label depends only on whether a MIME type is known.
            view.setOpenFileLabel(mimeType != null);
        }
    }

    private Intent withFile(String action) {
        Intent target = new Intent(action).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // With no known type, the intent offers the file to any app.
        String type = mimeType != null ? mimeType : "*/*";
        // other apps get a file of the storage through the app's provider
        Uri stream = ContentResolver.SCHEME_FILE.equals(uri.getScheme()) ? OpenFileRenroroProvider.getUri(new File(uri.getPath())) : uri;
        return Intent.ACTION_SEND.equals(action) ? target.setType(type).putExtra(Intent.EXTRA_STREAM, stream)
                : target.setDataAndType(uri, type);
    }

    /** The open-with chooser for the file. */
    public void openFile(Activity activity) {
        if (uri != null) {
            // The chooser is keyed by the resolved file's path, or by the raw URI string when the
            // file could not be resolved.
            RenroroSelectInternalActivity.startSelector(activity, file != null ? file.getPath() : uri.toString(),
                    withFile(Intent.ACTION_VIEW));
        }
    }

    /** The system's share chooser with the file. */
    public void shareFile(Activity activity) {
        activity.startActivity(Intent.createChooser(withFile(Intent.ACTION_SEND), null));
    }

    /** Copies the file into a folder the user picks. */
    public void copyFile(Activity activity) {
        // Copying works from a resolved FileEntry, so an unresolved file only gets a toast.
        if (file == null) {
            ToastUtil.show(activity, R.string.rc, Toast.LENGTH_SHORT);
            return;
        }
        FileBrowserDialog browser = new FileBrowserDialog(activity, DefaultDirectory.getBuildinStoragePath(),
                FileFilter.ALL, true, false);
        browser.setTitle(activity.getString(R.string.choose_target_folder));
        browser.setNegativeButton(activity.getString(R.string.cancel), null);
        browser.setPositiveButton(activity.getString(R.string.confirm), (dialog, which) -> {
            // The target is the folder the browser shows when confirm is tapped.
            String folder = browser.getCurrentFolder().getPath();
            FileManager manager = FileManager.getInstance();
            // The single file is saved into the chosen folder's entry.
            SaveTask task = new SaveTask(manager, Collections.singletonList(file), manager.getFileEntry(folder));
            task.setMessage(activity.getString(R.string.gx, PathUtil.getFileName(folder)));
            task.setListener(new SaveListener(activity));
            task.setAutoClose(true);
            new TaskDialog(activity, activity.getString(R.string.y8), task).show();
            task.start();
        });
        browser.show();
    }

    /** The details dialog of the file. */
    public void showProperty(Activity activity) {
        if (file != null) {
            new DetailsDialog(activity, file).show();
        }
    }
}
