/*
 * Shows a popup of the compression methods offered by the dialog's current archive format when its
 * anchor view is clicked. A pick is handled by ArchiveMethodMenuItemListener, which receives the
 * last list position and the dialog.
 */
package app.filelist.listeners;

import android.view.View;
import android.widget.PopupMenu;

import app.archive.CompressMethod;

import com.renroro.farchiver.android.filelist.CreateArchiveDialogFragment;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

final public class ArchiveMethodMenuListener implements View.OnClickListener {
    public final CreateArchiveDialogFragment createArchiveDialog;

    public ArchiveMethodMenuListener(CreateArchiveDialogFragment createArchiveDialogFragment) {
        this.createArchiveDialog = createArchiveDialogFragment;
    }

    @Override
    public final void onClick(View view) {
        CreateArchiveDialogFragment createArchiveDialogFragment = this.createArchiveDialog;
        Intrinsics.checkNotNullParameter(createArchiveDialogFragment, "this$0");
        Intrinsics.checkNotNullExpressionValue(view, "it");
        PopupMenu popupMenu = new PopupMenu(createArchiveDialogFragment.l0(), view);
        // The list comes from the format saved in the fragment's archiveFormat, so it follows the
        // latest choice made in the format menu.
        List<CompressMethod> methods = createArchiveDialogFragment.archiveFormat.getCompressMethods();
        for (CompressMethod method : methods) {
            // Items go in group 1 with the method's ordinal as id, in list order.
            popupMenu.getMenu().add(1, method.ordinal(), 0, method.label);
        }
        // This is the last list position, for example 2 for three methods and -1 for an empty
        // list.
        int lastIndex = methods.size() - 1;
        popupMenu.setOnMenuItemClickListener(new ArchiveMethodMenuItemListener(lastIndex, createArchiveDialogFragment));
        popupMenu.show();
    }
}
