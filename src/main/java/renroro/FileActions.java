package renroro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;
import android.widget.TextView;

import com.ekia.files.farchiver.R;
import com.renroro.filecontrolmanager.OpenFileRenroroProvider;
import com.renroro.filecontrolmanager.RenroroApplication;
import com.renroro.filecontrolmanager.ekiaxmodule.details.DetailsDialog;

import java.io.File;

/** The image viewer's menu actions on the image shown. */
public final class FileActions {
    private FileActions() {
    }

    /** Whether the app may change the image: a file in a folder it can write, or a content URI it may write. */
    public static boolean hasPermission(Uri uri) {
        if ("content".equals(uri.getScheme())) {
            return RenroroApplication.getInstance().checkCallingOrSelfUriPermission(uri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION) == PackageManager.PERMISSION_GRANTED;
        }
        return new File(MimeUtils.toPath(uri)).getParentFile().canWrite();
    }

    /** Asks before deleting; deleteTask deletes. */
    public static void delete(Activity activity, Runnable deleteTask, ImageItem item) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.ai)
                .setMessage(activity.getString(R.string.viewer_delete_confirm, item.getTitle()))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> deleteTask.run())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Hands the image to another app (a SEND intent through the chooser; a file goes as this app's content: URI). */
    public static void share(Activity activity, Uri uri, ImageItem item) {
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, item.isContent() ? uri : OpenFileRenroroProvider.getUri(new File(item.getPath())))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(send, item.getTitle()));
    }

    /** Asks for a new name and renames the file in its folder; the viewer's title follows. */
    public static void rename(Activity activity, Uri uri, ImageItem item) {
        EditText input = new EditText(activity);
        input.setSingleLine();
        input.setText(item.getTitle());
        new AlertDialog.Builder(activity)
                .setTitle(R.string.bd)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String name = input.getText().toString().trim();
                    File from = new File(item.getPath());
                    File to = new File(from.getParentFile(), name);
                    if (item.isContent() || !FileNameValidator.isValid(name) || name.contains("/")
                            || to.exists() || !from.renameTo(to)) {
                        ToastUtil.show(activity, activity.getString(R.string.viewer_rename_failed, name), android.widget.Toast.LENGTH_LONG);
                        return;
                    }
                    item.setPath(to.getPath());
                    FileUtil.scanFile(activity, from.getPath());
                    FileUtil.scanFile(activity, to.getPath());
                    ((TextView) activity.findViewById(R.id.image_name)).setText(item.getTitle());
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** The details dialog of the image. */
    public static void showDetails(Activity activity, Uri uri, ImageItem item, Handler handler) {
        new DetailsDialog(activity, item.getPath(), true).show();
    }
}
