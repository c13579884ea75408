/*
 * Inflates the compress dialog layout and looks up each of its views by id once, so the dialog
 * code reaches them through final fields instead of its own findViewById calls. The constructor is
 * private, so inflate is the only way to get one.
 */
package renroro;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.ekia.files.farchiver.R;

/** The views of R.layout.compress_dialog. */
public final class CompressDialogBinding {
    public final View root;
    public final EditText pathEdit;
    public final View folderButton;
    public final EditText outputNameEdit;
    public final Spinner formatSpinner;
    public final Spinner levelSpinner;
    public final EditText passwordEdit;
    public final ImageView passwordToggle;
    public final View encryptionLabel;
    public final Spinner encryptionSpinner;
    public final View encryptionHint;
    public final View volumeContainer;
    public final EditText volumeSizeEdit;
    public final Spinner unitSpinner;
    public final CheckBox deleteCheckBox;

    /**
     * findViewById returns null for an id the layout lacks, so a view removed from or renamed in
     * the layout turns up later as a null field here, not as an error at inflation.
     */
    private CompressDialogBinding(View root) {
        this.root = root;
        pathEdit = root.findViewById(R.id.path_edit);
        folderButton = root.findViewById(R.id.folder_button);
        outputNameEdit = root.findViewById(R.id.output_name_edit);
        formatSpinner = root.findViewById(R.id.format_spinner);
        levelSpinner = root.findViewById(R.id.level_spinner);
        passwordEdit = root.findViewById(R.id.password_edit);
        passwordToggle = root.findViewById(R.id.password_toggle);
        encryptionLabel = root.findViewById(R.id.encryption_label);
        encryptionSpinner = root.findViewById(R.id.encryption_spinner);
        encryptionHint = root.findViewById(R.id.encryption_hint);
        volumeContainer = root.findViewById(R.id.volume_container);
        volumeSizeEdit = root.findViewById(R.id.volume_size_edit);
        unitSpinner = root.findViewById(R.id.unit_spinner);
        deleteCheckBox = root.findViewById(R.id.delete_check_box);
    }

    public static CompressDialogBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent, so root comes back detached and its own layout_ attributes are
        // not applied until the caller places it.
        return new CompressDialogBinding(inflater.inflate(R.layout.compress_dialog, null, false));
    }
}
