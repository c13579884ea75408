/*
 * Forwards a click on a storage permission dialog's button to the listener object obtained from
 * the owning dialog, passing the payload held in that dialog's arguments.
 */
package app.ui.dialog;

import android.content.DialogInterface;

import com.renroro.farchiver.android.file.DenyStoragePermissionDialog;

public final class DenyPermissionClickListener implements DialogInterface.OnClickListener {
    public final DenyStoragePermissionDialog owner;

    public DenyPermissionClickListener(DenyStoragePermissionDialog denyStoragePermissionDialog) {
        this.owner = denyStoragePermissionDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // dialogInterface and which are ignored, so every button wired to this listener triggers
        // the same callback. The casts throw ClassCastException if y1() or args.getValue() return
        // other types.
        DenyStoragePermissionDialog denyStoragePermissionDialog = this.owner;
        ((DenyStoragePermissionDialog.Listener) denyStoragePermissionDialog.y1()).onStoragePermissionDialogClick(((DenyStoragePermissionDialog.Args) denyStoragePermissionDialog.args.getValue()).payload);
    }
}
