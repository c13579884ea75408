package app.ui.dialog;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Wires the password dialog's buttons once it is showing, because an AlertDialog's buttons are
 * only available after show.
 */
public final class PasswordShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final ArchivePasswordDialog owner;

    public PasswordShowListener(AlertDialog dialog, ArchivePasswordDialog archivePasswordDialog) {
        this.dialog = dialog;
        this.owner = archivePasswordDialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        AlertDialog alertDialog = this.dialog;
        ArchivePasswordDialog archivePasswordDialog = this.owner;
        // Replacing the positive button's click listener bypasses AlertDialog's automatic
        // dismiss. This lets OK keep the dialog open on empty input.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new PasswordConfirmClickListener(archivePasswordDialog));
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new DismissClickListener(alertDialog));
    }
}
