/*
 * Turns a button press in the file job action dialog into a result. The platform button constant
 * is mapped to DialogButton. The all checkbox is read only when the args say it is shown. The
 * fragment then sends the action and flag and is finished.
 */
package app.filejob;

import android.content.DialogInterface;

import com.renroro.farchiver.android.filejob.FileJobActionDialogFragment;

import common.util.Extensions;

import java.util.Objects;

import app.ui.binding.ActionDialogBinding;

public final class FileJobActionDialogClickListener implements DialogInterface.OnClickListener {
    public final FileJobActionDialogFragment fragment;

    public FileJobActionDialogClickListener(FileJobActionDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        FileJobActionDialogFragment fragment = this.fragment;
        int companionValue = FileJobActionDialogFragment.Companion;
        Objects.requireNonNull(fragment);
        DialogButton action;
        // Only the three standard buttons are expected. Any other value, such as a list position,
        // fails with AssertionError.
        switch (i) {
            case DialogInterface.BUTTON_POSITIVE:
                action = DialogButton.POSITIVE;
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                action = DialogButton.NEUTRAL;
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                action = DialogButton.NEGATIVE;
                break;
            default:
                throw new AssertionError(i);
        }

        boolean all;
        // When the checkbox is not shown, all is always false, whatever state the hidden box
        // holds.
        if (fragment.getArgs().showAll) {
            ActionDialogBinding binding = fragment.binding;
            // binding is null once the view is gone. In that case the click ends at throw null and
            // sends nothing.
            if (binding == null) {
                r.m.b.k_2.j("binding");
                throw null;
            }
            all = binding.allCheck.isChecked();
        } else {
            all = false;
        }

        fragment.sendResult(action, all);
        Extensions.finish(fragment);
    }
}
