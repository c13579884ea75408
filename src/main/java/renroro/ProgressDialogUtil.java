package renroro;

import android.app.ProgressDialog;
import android.content.Context;

/** One progress dialog at a time, shown while a background task runs. */
public final class ProgressDialogUtil {
    private static ProgressDialog dialog;

    private ProgressDialogUtil() {
    }

    public static void show(Context context, int titleRes, int messageRes) {
        dismiss();
        dialog = ProgressDialog.show(context, context.getText(titleRes), context.getText(messageRes), true, false);
    }

    public static void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
