/*
 * Dialog button listener that asks the fragment's Listener to view, rather than install, the APK
 * at the dialog's argument path. The button index is not used.
 */
package app.filelist.listeners;

import android.content.DialogInterface;

import com.renroro.farchiver.android.filelist.OpenApkDialogFragment;

import kotlin.jvm.internal.Intrinsics;

final public class OpenApkSkipListener implements DialogInterface.OnClickListener {
    public final OpenApkDialogFragment openApkDialog;

    public OpenApkSkipListener(OpenApkDialogFragment openApkDialogFragment) {
        this.openApkDialog = openApkDialogFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        OpenApkDialogFragment openApkDialogFragment = this.openApkDialog;
        Intrinsics.checkNotNullParameter(openApkDialogFragment, "this$0");
        ((OpenApkDialogFragment.Listener) openApkDialogFragment.y1()).viewApk(((OpenApkDialogFragment.Args) openApkDialogFragment.argsDelegate.getValue()).path);
    }
}
