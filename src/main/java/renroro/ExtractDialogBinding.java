/*
 * Inflates the extract dialog layout and finds each of its views by id once, so the dialog code
 * works on final fields. The private constructor leaves inflate as the only way to build one.
 */
package renroro;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ekia.files.farchiver.R;

/** The views of R.layout.extract_dialog. */
public final class ExtractDialogBinding {
    public final View root;
    public final TextView titleText;
    public final View pathPicker;
    public final TextView pathText;
    /**
     * Each option comes as a pair: the row view and the radio button or check box inside it, each
     * found by its own id. The four radio options are ask, overwrite, skip and auto-rename.
     */
    public final View askItem;
    public final RadioButton askRadio;
    public final View overwriteItem;
    public final RadioButton overwriteRadio;
    public final View skipItem;
    public final RadioButton skipRadio;
    public final View autoRenameItem;
    public final RadioButton autoRenameRadio;
    public final View flattenItem;
    public final CheckBox flattenCheck;
    public final View extractToChildItem;
    public final CheckBox extractToChildCheck;

    /**
     * A view missing from the layout leaves its field null rather than failing here.
     */
    private ExtractDialogBinding(View root) {
        this.root = root;
        titleText = root.findViewById(R.id.title_text);
        pathPicker = root.findViewById(R.id.path_picker);
        pathText = root.findViewById(R.id.path_text);
        askItem = root.findViewById(R.id.ask_item);
        askRadio = root.findViewById(R.id.ask_radio);
        overwriteItem = root.findViewById(R.id.overwrite_item);
        overwriteRadio = root.findViewById(R.id.overwrite_radio);
        skipItem = root.findViewById(R.id.skip_item);
        skipRadio = root.findViewById(R.id.skip_radio);
        autoRenameItem = root.findViewById(R.id.auto_rename_item);
        autoRenameRadio = root.findViewById(R.id.auto_rename_radio);
        flattenItem = root.findViewById(R.id.flatten_item);
        flattenCheck = root.findViewById(R.id.flatten_check);
        extractToChildItem = root.findViewById(R.id.extract_to_child_item);
        extractToChildCheck = root.findViewById(R.id.extract_to_child_check);
    }

    public static ExtractDialogBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent, so root is returned detached.
        return new ExtractDialogBinding(inflater.inflate(R.layout.extract_dialog, null, false));
    }
}
