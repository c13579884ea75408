/*
 * Maps a button press in the file conflict dialog to a ConflictAction plus details, hands them to
 * the fragment, and then finishes it. Positive means RENAME with the typed name when rename is
 * selected, or MERGE_OR_REPLACE with the apply-to-all box otherwise. Negative means SKIP, also
 * with the box. Neutral means CANCEL.
 */
package app.filejob;

import android.content.DialogInterface;

import com.renroro.farchiver.android.filejob.FileJobConflictDialogFragment;

import common.util.Extensions;

import java.util.Objects;

import app.ui.binding.ConflictDialogBinding;

public final class FileJobConflictDialogClickListener implements DialogInterface.OnClickListener {
    public final FileJobConflictDialogFragment fragment;

    public FileJobConflictDialogClickListener(FileJobConflictDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        FileJobConflictDialogFragment fragment = this.fragment;
        FileJobConflictDialogFragment.Companion companion = FileJobConflictDialogFragment.Companion;
        Objects.requireNonNull(fragment);
        ConflictAction action;
        // Defaults for branches that do not set them: no new name and applyAll false.
        String name = null;
        boolean applyAll = false;
        switch (i) {
            case DialogInterface.BUTTON_POSITIVE:
                // The positive button does two jobs, and the fragment's rename selection picks
                // which one.
                if (fragment.isRenameSelected()) {
                    // A rename never applies to all: applyAll stays false on this path.
                    action = ConflictAction.RENAME;
                    ConflictDialogBinding binding = fragment.binding;
                    if (binding != null) {
                        // String.valueOf turns null text into the string "null" instead of passing
                        // null on.
                        name = String.valueOf(binding.nameEdit.getText());
                    } else {
                        r.m.b.k_2.j("binding");
                        throw null;
                    }
                } else {
                    action = ConflictAction.MERGE_OR_REPLACE;
                    ConflictDialogBinding binding2 = fragment.binding;
                    if (binding2 != null) {
                        applyAll = binding2.allCheck.isChecked();
                    } else {
                        r.m.b.k_2.j("binding");
                        throw null;
                    }
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                action = ConflictAction.SKIP;
                ConflictDialogBinding binding3 = fragment.binding;
                if (binding3 != null) {
                    applyAll = binding3.allCheck.isChecked();
                } else {
                    r.m.b.k_2.j("binding");
                    throw null;
                }
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                // Cancel reads neither field, so it sends a null name and false applyAll.
                action = ConflictAction.CANCEL;
                break;
            default:
                throw new AssertionError(i);
        }
        fragment.sendResult(action, name, applyAll);
        Extensions.finish(fragment);
    }
}
