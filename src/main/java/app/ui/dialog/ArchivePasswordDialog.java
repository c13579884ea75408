/*
 * Shows a Material alert dialog that asks for an archive password and hands the entered text back
 * as a fragment result. onCreateDialog inflates the layout, checks that every required view
 * exists, stores them in binding, and registers PasswordShowListener. When the dialog appears,
 * that listener replaces the OK and Cancel handlers with PasswordConfirmClickListener and
 * DismissClickListener. The confirm listener reads binding, so binding must be set before any
 * button is clicked; onCreateDialog ensures this by assigning it before it creates the dialog.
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
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.Fragment;

import com.ekia.files.farchiver.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.ui.binding.ArchivePasswordDialogBinding;
import extensions.context.ContextExtensions;

public final class ArchivePasswordDialog extends AppCompatDialogFragment {
    public static final int DEFAULT_STATE = 0;
    /**
     * Null until onCreateDialog finds every view. PasswordConfirmClickListener reads the password
     * edit through this field.
     */
    public ArchivePasswordDialogBinding binding;

    /**
     * Creates a fresh instance on each call and shows it with a null tag, passing the result of
     * fragment.k0() to show().
     */
    public static final void show(Fragment fragment) {
        new ArchivePasswordDialog().show(fragment.k0(), null);
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireContext(), getTheme());
        // The builder's context carries the dialog theme, so the layout is inflated with that
        // context rather than with the fragment's.
        Context context = builder.getContext();
        // Inflated with no parent and not attached, because setView hands it to the dialog later.
        View view = ContextExtensions.getLayoutInflater(context).inflate(R.layout.archive_password_dialog, null, false);
        // Look up each required view; remember the id of the one that is missing
        int missingId = R.id.bottom;
        // Each step sets missingId to the next id before that lookup, so a null result leaves
        // missingId naming that view. For example, if dialogPasswordLayout is absent, the
        // exception names dialogPasswordLayout.
        Guideline bottom = view.findViewById(R.id.bottom);
        if (bottom != null) {
            missingId = R.id.dialogPasswordEdit;
            TextInputEditText passwordEdit = view.findViewById(R.id.dialogPasswordEdit);
            if (passwordEdit != null) {
                missingId = R.id.dialogPasswordLayout;
                TextInputLayout passwordLayout = view.findViewById(R.id.dialogPasswordLayout);
                if (passwordLayout != null) {
                    missingId = R.id.dialogPasswordSummary;
                    TextView passwordSummary = view.findViewById(R.id.dialogPasswordSummary);
                    if (passwordSummary != null) {
                        missingId = R.id.dialogPasswordTitle;
                        TextView passwordTitle = view.findViewById(R.id.dialogPasswordTitle);
                        if (passwordTitle != null) {
                            missingId = R.id.left;
                            Guideline left = view.findViewById(R.id.left);
                            if (left != null) {
                                missingId = R.id.right;
                                Guideline right = view.findViewById(R.id.right);
                                if (right != null) {
                                    missingId = R.id.top;
                                    Guideline top = view.findViewById(R.id.top);
                                    if (top != null) {
                                        // The inflated root itself is cast to ConstraintLayout; a
                                        // layout with any other root type throws
                                        // ClassCastException here.
                                        ConstraintLayout root = (ConstraintLayout) view;
                                        this.binding = new ArchivePasswordDialogBinding(root, bottom, passwordEdit,
                                                passwordLayout, passwordSummary, passwordTitle, left, right, top);
                                        builder.setView(root);
                                        // Null listeners only make the buttons appear.
                                        // PasswordShowListener fetches the buttons in onShow and
                                        // installs the real handlers.
                                        builder.setPositiveButton(android.R.string.ok, null);
                                        builder.setNegativeButton(android.R.string.cancel, null);
                                        AlertDialog dialog = builder.create();
                                        dialog.setOnShowListener(new PasswordShowListener(dialog, this));
                                        return dialog;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup failed. getResourceName turns missingId into its full
        // resource name for the message, and the exception ends dialog creation.
        String message = "Missing required view with ID: ".concat(view.getResources().getResourceName(missingId));
        throw new NullPointerException(message);
    }
}
