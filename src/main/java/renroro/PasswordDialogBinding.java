/*
 * inflate builds the password_dialog layout, and the private constructor looks up each view by its
 * id once, keeping the views in final fields. Callers reach the views through these fields and put
 * root into their dialog.
 */
package renroro;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ekia.files.farchiver.R;

/** The views of R.layout.password_dialog. */
public final class PasswordDialogBinding {
    public final View root;
    public final TextView messageText;
    public final EditText passwordInput;
    public final View showPasswordItem;
    public final CheckBox showPasswordCheck;
    public final View rememberItem;
    public final CheckBox rememberCheck;

    private PasswordDialogBinding(View root) {
        this.root = root;
        // findViewById gives null for an id the layout lacks, so that field would then be null.
        messageText = root.findViewById(R.id.message_text);
        passwordInput = root.findViewById(R.id.password_input);
        showPasswordItem = root.findViewById(R.id.show_password_item);
        showPasswordCheck = root.findViewById(R.id.show_password_check);
        rememberItem = root.findViewById(R.id.remember_item);
        rememberCheck = root.findViewById(R.id.remember_check);
    }

    public static PasswordDialogBinding inflate(LayoutInflater inflater) {
        // A null parent means the layout attributes of the XML root are not applied until the
        // caller attaches root somewhere.
        return new PasswordDialogBinding(inflater.inflate(R.layout.password_dialog, null, false));
    }
}
