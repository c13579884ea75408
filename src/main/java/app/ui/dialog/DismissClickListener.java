/*
 * Closes the given alert dialog when the attached view is clicked. PasswordShowListener uses it
 * for the password dialog's negative button.
 */
package app.ui.dialog;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

public final class DismissClickListener implements View.OnClickListener {
    public final AlertDialog dialog;

    public DismissClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        AppCompatDialog appCompatDialog = this.dialog;
        appCompatDialog.dismiss();
    }
}
