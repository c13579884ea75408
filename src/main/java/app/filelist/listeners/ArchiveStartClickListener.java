/*
 * On click, starts archive creation by passing the dialog fragment's archiveLauncher to
 * Extensions.launchSafe, together with null and the fragment itself.
 */
package app.filelist.listeners;

import android.view.View;

import app.extensions.Extensions;

import com.renroro.farchiver.android.filelist.CreateArchiveDialogFragment;

import kotlin.jvm.internal.Intrinsics;

final public class ArchiveStartClickListener implements View.OnClickListener {
    public final CreateArchiveDialogFragment createArchiveDialog;

    public ArchiveStartClickListener(CreateArchiveDialogFragment createArchiveDialogFragment) {
        this.createArchiveDialog = createArchiveDialogFragment;
    }

    @Override
    public final void onClick(View view) {
        // The dialog is captured when the listener is built, so each click uses the launcher of
        // that fragment instance.
        CreateArchiveDialogFragment createArchiveDialogFragment = this.createArchiveDialog;
        Intrinsics.checkNotNullParameter(createArchiveDialogFragment, "this$0");
        Extensions.launchSafe(createArchiveDialogFragment.archiveLauncher, null, createArchiveDialogFragment);
    }
}
