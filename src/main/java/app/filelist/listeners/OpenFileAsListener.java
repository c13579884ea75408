/*
 * Handles a choice in the "open as" dialog. The chosen index selects a MIME type from
 * OpenFileAsDialogFragment.FILE_TYPES, and a view intent is built from R$string.c0 applied to the
 * file path with that type. The intent is given write-URI permission and the path as an extra,
 * wrapped in a chooser and started, and the dialog's host is then finished.
 */
package app.filelist.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.preference.R$string;

import app.extensions.Extensions;
import app.util.UiUtils;

import com.renroro.farchiver.android.file.MimeType;
import com.renroro.farchiver.android.filelist.OpenFileAsDialogFragment;

import kotlin.jvm.internal.Intrinsics;

final public class OpenFileAsListener implements DialogInterface.OnClickListener {
    public final OpenFileAsDialogFragment openFileAsDialog;

    public OpenFileAsListener(OpenFileAsDialogFragment openFileAsDialogFragment) {
        this.openFileAsDialog = openFileAsDialogFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        OpenFileAsDialogFragment openFileAsDialogFragment = this.openFileAsDialog;
        Intrinsics.checkNotNullParameter(openFileAsDialogFragment, "this$0");
        // which must be a valid index into FILE_TYPES. The second element of each entry is the
        // MimeType whose value is sent in the intent.
        String mimeType = ((MimeType) OpenFileAsDialogFragment.FILE_TYPES.get(which).getSecond()).value;
        Intent intent = Extensions.createViewIntent(R$string.c0(openFileAsDialogFragment.getArgs().path), mimeType);
        // The receiving app is granted write access to the URI as well as read access.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Intrinsics.checkNotNullExpressionValue(intent, "");
        // The file path also travels as an intent extra alongside the URI.
        UiUtils.setExtraPath(intent, openFileAsDialogFragment.getArgs().path);
        Intrinsics.checkNotNullExpressionValue(intent, "args.path.fileProviderUri.createViewIntent(mimeType)\n            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)\n            .apply { extraPath = args.path }");
        // The chooser lets the user pick the app each time instead of using a default handler.
        UiUtils.startActivitySafe(openFileAsDialogFragment, Extensions.withChooser(intent), null, 2);
        // Runs after the start call, so the dialog is closed once the launch has been attempted.
        UiUtils.finish(openFileAsDialogFragment);
    }
}
