package renroro;

import android.app.AlertDialog;
import android.content.Context;

import com.ekia.files.farchiver.R;

/** Asks the user to confirm a save into a folder before it happens. */
public final class SaveConfirmHelper {
    private SaveConfirmHelper() {
    }

    public static void confirmThen(Context context, String folder, Runnable action) {
        new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.save_confirm, folder))
                .setPositiveButton(R.string.confirm, (dialog, which) -> action.run())
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
