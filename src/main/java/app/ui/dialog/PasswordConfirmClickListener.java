/*
 * Handles OK in the password dialog. A non-empty password is published as a fragment result and
 * the dialog is closed; an empty one shows a toast and leaves the dialog open for another try.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.view.View;

import androidx.core.os.BundleKt;
import androidx.fragment.app.FragmentKt;

import com.ekia.files.farchiver.R;

import app.ui.binding.ArchivePasswordDialogBinding;
import helpers.toast.ToastHelpers;
import kotlin.Pair;

public final class PasswordConfirmClickListener implements View.OnClickListener {
    public final ArchivePasswordDialog owner;

    public PasswordConfirmClickListener(ArchivePasswordDialog archivePasswordDialog) {
        this.owner = archivePasswordDialog;
    }

    @Override
    public final void onClick(View view) {
        ArchivePasswordDialog archivePasswordDialog = this.owner;
        ArchivePasswordDialogBinding binding = archivePasswordDialog.binding;
        // String.valueOf turns a null Editable into the text "null", so only a field whose text is
        // empty counts as empty.
        String password = String.valueOf(binding.dialogPasswordEdit.getText());
        if (!(password.length() == 0)) {
            // The result goes out under request key "wait_password", with the password stored
            // under "KEY". Listeners registered for that key receive it.
            FragmentKt.setFragmentResult(archivePasswordDialog, "wait_password",
                    BundleKt.bundleOf(new Pair<>("KEY", password)));
            // getDialog can be null once the fragment has no dialog; the result is already sent by
            // then.
            Dialog dialog = archivePasswordDialog.getDialog();
            if (dialog != null) {
                dialog.dismiss();
                return;
            }
            return;
        }
        ToastHelpers.showToast(archivePasswordDialog, R.string.decompress_password_is_empty, 0, 2);
    }
}
