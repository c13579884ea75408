/*
 * Builds and shows the archive-format popup when its anchor view is clicked. Only formats that can
 * compress are offered, and the selection size decides which file modes qualify: one file or none
 * allows single-file and multi-file formats, while two or more allow only multi-file formats. Each
 * item's id is the format's ordinal, and ArchiveFormatMenuItemListener maps that id back to a
 * format.
 */
package app.filelist.listeners;

import android.view.View;
import android.widget.PopupMenu;

import app.archive.ArchiveFormat;
import app.archive.FileMode;

import com.renroro.farchiver.android.filelist.CreateArchiveDialogFragment;

import kotlin.jvm.internal.Intrinsics;

final public class ArchiveFormatMenuOpener implements View.OnClickListener {
    public final CreateArchiveDialogFragment createArchiveDialog;

    public ArchiveFormatMenuOpener(CreateArchiveDialogFragment createArchiveDialogFragment) {
        this.createArchiveDialog = createArchiveDialogFragment;
    }

    @Override
    public final void onClick(View view) {
        CreateArchiveDialogFragment createArchiveDialogFragment = this.createArchiveDialog;
        Intrinsics.checkNotNullParameter(createArchiveDialogFragment, "this$0");
        Intrinsics.checkNotNullExpressionValue(view, "it");
        PopupMenu popupMenu = new PopupMenu(createArchiveDialogFragment.l0(), view);
        for (ArchiveFormat format : ArchiveFormat.values()) {
            boolean isMultiple = true;
            // A size of 0 or 1 counts as a single selection, so an empty selection is offered the
            // same formats as one file.
            if (createArchiveDialogFragment.getArgs().files.getSize() <= 1) {
                isMultiple = false;
            }
            // A single file may use single- or multi-file formats; several files need a multi-file one.
            if (!isMultiple ? format.supportCompress.booleanValue() && ((format.fileMode == FileMode.SINGLE_FILE || format.fileMode == FileMode.MULTI_FILE)) : format.supportCompress.booleanValue() && format.fileMode == FileMode.MULTI_FILE) {
                // Group 0 and order 0 for every item keep the menu in ArchiveFormat.values()
                // order. The id is the ordinal the click listener looks up.
                popupMenu.getMenu().add(0, format.ordinal(), 0, format.label);
            }
        }
        // The listener tries ids 0 to 8, so only formats with ordinals in that range respond to a
        // click.
        popupMenu.setOnMenuItemClickListener(new ArchiveFormatMenuItemListener(8, createArchiveDialogFragment));
        popupMenu.show();
    }
}
