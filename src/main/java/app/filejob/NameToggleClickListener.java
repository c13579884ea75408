/*
 * Expands or collapses the new-name section of the conflict dialog on each click, depending on
 * whether nameLayout is currently visible. The expand icon rotates to 90 or 0 degrees, and the
 * layout is shown or set GONE. When expanding, the name field also takes focus and the soft
 * keyboard is requested for it.
 */
package app.filejob;

import android.content.Context;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.inputmethod.InputMethodManager;

import com.renroro.farchiver.android.filejob.FileJobConflictDialogFragment;

import app.compat.SystemServices;
import app.ui.binding.ConflictDialogBinding;

import me.zhanghai.android.materialedittext.MaterialEditText;

public final class NameToggleClickListener implements View.OnClickListener {
    public final FileJobConflictDialogFragment fragment;

    public NameToggleClickListener(FileJobConflictDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        FileJobConflictDialogFragment fragment = this.fragment;
        FileJobConflictDialogFragment.Companion companion = FileJobConflictDialogFragment.Companion;
        r.m.b.k_2.e(fragment, "this$0");
        ConflictDialogBinding binding = fragment.binding;
        // Every binding read is checked. If the view is gone, the click ends at throw null partway
        // through.
        if (binding == null) {
            r.m.b.k_2.j("binding");
            throw null;
        }
        View nameLayout = binding.nameLayout;
        r.m.b.k_2.d(nameLayout, "binding.nameLayout");
        // shown is the new state: true when the name layout is currently not visible.
        boolean shown = !(nameLayout.getVisibility() == View.VISIBLE);
        ConflictDialogBinding binding2 = fragment.binding;
        if (binding2 == null) {
            r.m.b.k_2.j("binding");
            throw null;
        }
        // Example: the layout is hidden, so shown is true and the icon turns to 90 degrees. A
        // second click hides the layout and turns the icon back to 0.
        ViewPropertyAnimator nameToggleAnimator = binding2.nameExpandIcon.animate().rotation(shown ? 90.0f : 0.0f);
        Context context = fragment.requireContext();
        r.m.b.k_2.d(context, "requireContext()");
        // The duration comes from q.y.h.i_2.N1 for this context.
        nameToggleAnimator.setDuration(q.y.h.i_2.N1(context)).setInterpolator(new j.p.a.a.b()).start();

        ConflictDialogBinding binding3 = fragment.binding;
        if (binding3 == null) {
            r.m.b.k_2.j("binding");
            throw null;
        }
        View nameLayout2 = binding3.nameLayout;
        r.m.b.k_2.d(nameLayout2, "binding.nameLayout");
        // GONE, so the hidden layout takes no space.
        nameLayout2.setVisibility(shown ? View.VISIBLE : View.GONE);
        // Focus and keyboard are handled only when expanding. Collapsing leaves focus where it is.
        if (shown) {
            ConflictDialogBinding binding4 = fragment.binding;
            if (binding4 == null) {
                r.m.b.k_2.j("binding");
                throw null;
            }
            // Focus is requested before showSoftInput, which is then called for this same field.
            binding4.nameEdit.requestFocus();

            ConflictDialogBinding binding5 = fragment.binding;
            if (binding5 == null) {
                r.m.b.k_2.j("binding");
                throw null;
            }
            MaterialEditText nameEdit = binding5.nameEdit;
            r.m.b.k_2.d(nameEdit, "binding.nameEdit");
            r.m.b.k_2.e(nameEdit, "<this>");
            ((InputMethodManager) SystemServices.inputMethodManager.getValue()).showSoftInput(nameEdit, 0);
        }
    }
}
