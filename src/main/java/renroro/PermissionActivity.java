package renroro;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.ekia.files.farchiver.R;

/**
 * Holds the start until the app may use the device storage: all-files access from Android 11 on,
 * the storage runtime permission before. Asks through {@link #dialog} and calls
 * {@link #onStartupComplete()} once the permission is there.
 */
public abstract class PermissionActivity extends Activity {
    protected AlertDialog dialog;
    private boolean startupComplete;

    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            startActivity(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:" + getPackageName())));
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    protected void onStartupComplete() {
        startupComplete = true;
    }

    // Checked on each resume: the permission may have been granted in the system settings or
    // its request dialog, which both pause this screen.
    @Override
    protected void onResume() {
        super.onResume();
        if (startupComplete) {
            return;
        }
        if (PermissionHelper.isGranted(this)) {
            onStartupComplete();
        } else if (dialog == null || !dialog.isShowing()) {
            dialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.storage_permission_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.storage_permission_grant, (d, which) -> requestStoragePermission())
                    .setNegativeButton(R.string.storage_permission_exit, (d, which) -> finish())
                    .show();
        }
    }
}
