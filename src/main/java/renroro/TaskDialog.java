/*
 * Builds a dialog that shows a SaveTask's message above a horizontal progress bar, then hands
 * itself to the task through attach. setProgress and onTaskEnd are the hooks it offers for
 * updates. The dialog cannot be cancelled until onTaskEnd, and even then only when onTaskEnd does
 * not close it outright.
 */
package renroro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** Shows a running SaveTask: its message and how many of its files are done. */
public class TaskDialog extends AlertDialog {
    private final ProgressBar progressBar;
    private DialogInterface.OnDismissListener onDismissListener;

    public TaskDialog(Context context, String title, SaveTask task) {
        super(context);
        setTitle(title);
        // This keeps back presses and outside touches from closing the dialog while the task runs;
        // onTaskEnd(false) turns cancelling back on.
        setCancelable(false);
        TextView message = new TextView(context);
        message.setText(task.getMessage());
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(message);
        layout.addView(progressBar);
        setView(layout);
        task.attach(this);
    }

    /**
     * The maximum is set before the progress because ProgressBar clamps progress to its current
     * maximum. For example, done 30 of 100 after a total of 10 would otherwise first be clamped to
     * 10.
     */
    void setProgress(int done, int total) {
        progressBar.setMax(total);
        progressBar.setProgress(done);
    }

    /** Closes the dialog, or lets the user close it. */
    void onTaskEnd(boolean autoClose) {
        if (autoClose) {
            dismiss();
        } else {
            setCancelable(true);
        }
    }

    public DialogInterface.OnDismissListener getOnDismissListener() {
        return onDismissListener;
    }

    /**
     * The listener is kept in a field so that getOnDismissListener can return it, since Dialog
     * offers no getter for it.
     */
    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        onDismissListener = listener;
        super.setOnDismissListener(listener);
    }
}
