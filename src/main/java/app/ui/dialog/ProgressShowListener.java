package app.ui.dialog;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Only the negative button gets a custom handler. The positive button keeps AlertDialog's
 * default click, which dismisses the dialog.
 */
public final class ProgressShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final ArchiveProgressDialog owner;

    public ProgressShowListener(AlertDialog dialog, ArchiveProgressDialog archiveProgressDialog) {
        this.dialog = dialog;
        this.owner = archiveProgressDialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        AlertDialog alertDialog = this.dialog;
        ArchiveProgressDialog archiveProgressDialog = this.owner;
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new RunInBackgroundClickListener(archiveProgressDialog));
    }
}
