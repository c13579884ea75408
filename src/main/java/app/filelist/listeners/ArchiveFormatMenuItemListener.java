/*
 * Handles a pick from the archive-format popup menu. It scans indices 0 through lastIndex for the
 * one equal to the clicked item id, stores the matching ArchiveFormat in the dialog fragment's
 * archiveFormat, and shows its label in the format hint. The chosen format then decides which
 * dialog controls stay usable: encryption, password and split controls are enabled only for 7z and
 * zip, BZIP2 locks the file name to one built from the first selected file, and ZIP resets
 * encryption to AES256. The approach depends on ArchiveFormatMenuOpener giving each menu item an
 * id equal to its format ordinal, so the id can index ArchiveFormat.values().
 */
package app.filelist.listeners;

import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.preference.R$string;

import app.archive.ArchiveFormat;
import app.archive.EncryptMethod;
import app.util.ItemSet;

import com.ekia.files.farchiver.R;
import com.renroro.farchiver.android.file.FileItem;
import com.renroro.farchiver.android.filelist.CreateArchiveDialogFragment;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

final public class ArchiveFormatMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    /**
     * Highest item id the scan tries. ArchiveFormatMenuOpener passes 8, so ids 0 to 8 can match
     * and a larger id is ignored.
     */
    public final int lastIndex;
    /**
     * Dialog whose binding and archive fields every click reads and updates.
     */
    public final CreateArchiveDialogFragment archiveDialog;

    public ArchiveFormatMenuItemListener(int lastIndex, CreateArchiveDialogFragment createArchiveDialogFragment) {
        this.lastIndex = lastIndex;
        this.archiveDialog = createArchiveDialogFragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        int lastIndex = this.lastIndex;
        CreateArchiveDialogFragment createArchiveDialogFragment = this.archiveDialog;
        Intrinsics.checkNotNullParameter(createArchiveDialogFragment, "this$0");
        // A negative lastIndex skips the scan, and the click is still reported as handled.
        if (lastIndex >= 0) {
            int index = 0;
            while (true) {
                int nextIndex = index + 1;
                // The scan runs over every index up to lastIndex even after a match. For example,
                // item id 3 with lastIndex 8 matches on the fourth pass, and passes five to nine
                // match nothing.
                if (index == menuItem.getItemId()) {
                    // The item id is used directly as an ordinal, so every id up to lastIndex that
                    // can reach this line must be a valid index into ArchiveFormat.values().
                    ArchiveFormat format = ArchiveFormat.values()[index];
                    ((TextView) createArchiveDialogFragment.getBinding().root.findViewById(R.id.archiveFormatHint)).setText(format.label);
                    Intrinsics.checkNotNullExpressionValue(format, "enumItem");
                    // The format is stored first because the BZIP2 and ZIP checks below read it
                    // back from the fragment, not from the local variable.
                    createArchiveDialogFragment.archiveFormat = format;
                    // Only 7z and zip archives support encryption and splitting.
                    boolean supportsOptions = format == ArchiveFormat.SEVEN_ZIP || format == ArchiveFormat.ZIP;
                    ViewGroup encodeGroup = (ConstraintLayout) createArchiveDialogFragment.getBinding().root.findViewById(R.id.archiveEncodeTouchGroup);
                    EditText passwordEdit = createArchiveDialogFragment.getBinding().root.findViewById(R.id.archivePasswordEdit);
                    ViewGroup subsectionGroup = (ConstraintLayout) createArchiveDialogFragment.getBinding().root.findViewById(R.id.archiveSubsectionTouchGroup);
                    encodeGroup.setClickable(supportsOptions);
                    encodeGroup.setEnabled(supportsOptions);
                    passwordEdit.setClickable(supportsOptions);
                    passwordEdit.setEnabled(supportsOptions);
                    subsectionGroup.setClickable(supportsOptions);
                    subsectionGroup.setEnabled(supportsOptions);
                    // Disabled controls are faded to 30% opacity and enabled ones are fully
                    // opaque, so the three groups always look the same as their enabled state.
                    float alpha = supportsOptions ? 1.0f : 0.3f;
                    encodeGroup.setAlpha(alpha);
                    passwordEdit.setAlpha(alpha);
                    subsectionGroup.setAlpha(alpha);
                    // For BZIP2 a toast is shown, the file name field is filled from the first
                    // selected file, and the field is then disabled. Any other format re-enables
                    // the field.
                    if (createArchiveDialogFragment.archiveFormat == ArchiveFormat.BZIP2) {
                        Toast.makeText(createArchiveDialogFragment.l0(), R.string.bzip2_not_support_toast, Toast.LENGTH_SHORT).show();
                        EditText fileNameEdit = createArchiveDialogFragment.getBinding().root.findViewById(R.id.archiveFileNameEdit);
                        ItemSet files = createArchiveDialogFragment.getArgs().files;
                        Intrinsics.checkNotNullParameter(files, "$this$first");
                        Object firstFile;
                        // A List gives its first element directly and any other collection gives
                        // it through its iterator. An empty selection throws
                        // NoSuchElementException in either case.
                        if (files instanceof List) {
                            firstFile = CollectionsKt.first((List) files);
                        } else {
                            Iterator iterator = files.iterator();
                            if (!iterator.hasNext()) {
                                throw new NoSuchElementException("Collection is empty.");
                            }
                            firstFile = iterator.next();
                        }
                        fileNameEdit.setText(R$string.f0((FileItem) firstFile));
                        ((EditText) createArchiveDialogFragment.getBinding().root.findViewById(R.id.archiveFileNameEdit)).setEnabled(false);
                    } else {
                        ((EditText) createArchiveDialogFragment.getBinding().root.findViewById(R.id.archiveFileNameEdit)).setEnabled(true);
                    }
                    // Each time ZIP is picked, encryptMethod is overwritten with AES256 and the
                    // encode hint shows the enum name. Other formats keep whatever encryptMethod
                    // was set before.
                    if (createArchiveDialogFragment.archiveFormat == ArchiveFormat.ZIP) {
                        EncryptMethod encryptMethod = EncryptMethod.AES256;
                        Intrinsics.checkNotNullParameter(encryptMethod, "<set-?>");
                        createArchiveDialogFragment.encryptMethod = encryptMethod;
                        ((TextView) createArchiveDialogFragment.getBinding().root.findViewById(R.id.archiveEncodeHint)).setText(createArchiveDialogFragment.encryptMethod.name());
                    }
                }
                if (index == lastIndex) {
                    break;
                }
                index = nextIndex;
            }
        }
        // Returning true tells PopupMenu the click was consumed.
        return true;
    }
}
