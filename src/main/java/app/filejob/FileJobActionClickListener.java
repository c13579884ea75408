/*
 * Handles the click that asks for a remount in the file job action dialog. Nothing happens unless
 * the view model's state passes q.y.h.i_2.m2 and the store in the dialog args passes its d check.
 * When both pass, it starts a RemountCoroutine for the view model and that store through
 * q.y.h.i_2.r2.
 */
package app.filejob;

import android.view.View;

import com.renroro.farchiver.android.filejob.FileJobActionDialogFragment;

import common.provider.store.ProviderFileStore;

import java.util.Objects;

public final class FileJobActionClickListener implements View.OnClickListener {
    public final FileJobActionDialogFragment fragment;

    public FileJobActionClickListener(FileJobActionDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        FileJobActionDialogFragment fragment = this.fragment;
        int companionValue = FileJobActionDialogFragment.Companion;
        r.m.b.k_2.e(fragment, "this$0");

        // Gated on the current state, so a click while the state fails the check starts nothing.
        if (q.y.h.i_2.m2(fragment.getViewModel().stateFlow.getValue())) {
            o.a.c.d store = fragment.getArgs().fileStore;
            // fileStore must be present in the args here, because d is called on it next.
            r.m.b.k_2.c(store);
            if (store.d()) {
                FileJobActionViewModel viewModel = fragment.getViewModel();
                // The store is read again from the args for the coroutine.
                ProviderFileStore fileStore = fragment.getArgs().fileStore;
                r.m.b.k_2.c(fileStore);
                Objects.requireNonNull(viewModel);
                r.m.b.k_2.e(fileStore, "fileStore");
                q.y.h.i_2.r2(j.h.b.f_2.D(viewModel), null, null, new RemountCoroutine(viewModel, fileStore, null), 3, null);
            }
        }
    }
}
