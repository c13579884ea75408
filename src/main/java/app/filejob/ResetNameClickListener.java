/*
 * Restores the conflict dialog's name field to the target file name captured at construction. On
 * click it passes targetFileName and nameEdit to q.y.h.i_2.s3. If the binding is gone, the click
 * ends at throw null and writes nothing.
 */
package app.filejob;

import android.view.View;

import com.renroro.farchiver.android.filejob.FileJobConflictDialogFragment;

import app.ui.binding.ConflictDialogBinding;

import me.zhanghai.android.materialedittext.MaterialEditText;

public final class ResetNameClickListener implements View.OnClickListener {
    public final FileJobConflictDialogFragment fragment;
    public final String targetFileName;

    public ResetNameClickListener(FileJobConflictDialogFragment fragment, String targetFileName) {
        this.fragment = fragment;
        this.targetFileName = targetFileName;
    }

    @Override
    public final void onClick(View view) {
        FileJobConflictDialogFragment fragment = this.fragment;
        String targetFileName = this.targetFileName;
        FileJobConflictDialogFragment.Companion companion = FileJobConflictDialogFragment.Companion;
        r.m.b.k_2.e(fragment, "this$0");
        r.m.b.k_2.e(targetFileName, "$targetFileName");
        ConflictDialogBinding binding = fragment.binding;
        if (binding != null) {
            MaterialEditText nameEdit = binding.nameEdit;
            r.m.b.k_2.d(nameEdit, "binding.nameEdit");
            // The name captured at construction is used on every click, whatever was typed since.
            q.y.h.i_2.s3(nameEdit, targetFileName);
        } else {
            r.m.b.k_2.j("binding");
            throw null;
        }
    }
}
