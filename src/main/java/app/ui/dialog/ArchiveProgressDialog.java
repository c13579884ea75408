/*
 * Shows a Material alert dialog that reports archive progress with a bar, a percent text and a
 * current-path text. onCreateDialog needs a "title" string resource id in the fragment arguments,
 * checks the required views, stores them in binding and registers ProgressShowListener. That
 * listener points the negative button at RunInBackgroundClickListener. Callers then push updates
 * through setProgress and setPath. Both methods do nothing while binding is null, so calls made
 * before the dialog is created are dropped.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ekia.files.farchiver.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import app.ui.binding.SevenZProgressBinding;
import extensions.context.ContextExtensions;

public class ArchiveProgressDialog extends AppCompatDialogFragment {
    public static final int DEFAULT_STATE = 0;
    /**
     * Assigned in onCreateDialog only after every view is found. setProgress and setPath read it
     * on each call.
     */
    public SevenZProgressBinding binding;

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // requireArguments throws if the fragment has no arguments. The int read here is used as a
        // string resource id for the dialog title.
        final int title = requireArguments().getInt("title");
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireContext(), getTheme());
        builder.setTitle(title);
        Context context = builder.getContext();
        // Inflated with the builder's themed context and no parent; setView attaches it later.
        View view = ContextExtensions.getLayoutInflater(context).inflate(R.layout.seven_z_progress, null, false);
        // Look up each required view; remember the id of the one that is missing
        int missingId = R.id.progress_indicator;
        // missingId moves ahead of each lookup, so a null result leaves it naming that view. For
        // example, a layout without progress_percent fails with that id in the message.
        LinearProgressIndicator indicator = view.findViewById(R.id.progress_indicator);
        if (indicator != null) {
            missingId = R.id.progress_path_name;
            TextView pathName = view.findViewById(R.id.progress_path_name);
            if (pathName != null) {
                missingId = R.id.progress_percent;
                TextView percent = view.findViewById(R.id.progress_percent);
                if (percent != null) {
                    ConstraintLayout root = (ConstraintLayout) view;
                    this.binding = new SevenZProgressBinding(root, indicator, pathName, percent, root);
                    builder.setView(root);
                    // Both buttons start with null listeners. ProgressShowListener later swaps in
                    // RunInBackgroundClickListener for the negative button.
                    builder.setPositiveButton(getString(R.string.archive_progress_run_background), null);
                    builder.setNegativeButton(getString(R.string.create_archive_negative_button), null);
                    AlertDialog dialog = builder.create();
                    dialog.setOnShowListener(new ProgressShowListener(dialog, this));
                    // Only touches outside the dialog are blocked from closing it; the dialog
                    // itself stays cancelable.
                    dialog.setCanceledOnTouchOutside(false);
                    return dialog;
                }
            }
        }
        // Reached only when a lookup returned null. The message carries the full resource name of
        // missingId.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * fraction is a share of 1: for example, 0.375 sets the bar to 37 and the text to "37%". The
     * int cast truncates, so 0.999 shows 99. Values outside 0..1 are passed on unclamped.
     */
    public final void setProgress(double fraction) {
        // Each view gets its own null check. A missing indicator still lets the percent text
        // update, and a missing text returns after the bar is set.
        if (this.binding != null) {
            SevenZProgressBinding progressBinding = this.binding;
            LinearProgressIndicator indicator = progressBinding == null ? null : progressBinding.progressIndicator;
            if (indicator != null) {
                // The true flag animates the bar to the new value. For example, 0.5 moves it to
                // 50.
                indicator.setProgressCompat((int) (100 * fraction), true);
            }
            SevenZProgressBinding percentBinding = this.binding;
            TextView textView = percentBinding != null ? percentBinding.progressPercent : null;
            if (textView == null) {
                return;
            }
            // Uses the same truncation as the bar, so text and bar agree. For example, 1.0 shows
            // "100%".
            textView.setText(((int) (fraction * 100)) + "%");
        }
    }

    /**
     * Does nothing while the binding is null. A null path is passed straight to setText, which
     * clears the text.
     */
    public final void setPath(String path) {
        // Reads binding once into a local, so the null check and the setText call see the same
        // reference.
        SevenZProgressBinding progressBinding = this.binding;
        TextView textView = progressBinding == null ? null : progressBinding.progressPathName;
        if (textView != null) {
            textView.setText(path);
        }
    }
}
