package renroro;

import android.app.AlertDialog;
import android.content.Context;

import java.nio.charset.Charset;

/** Lists {@link CharsetUtils#charsetNames} with the current one ticked; a tap picks one and closes (unless autoDismiss is off). */
public class CharsetPickerDialog {
    public interface OnCharsetSelectedListener {
        /** weight: the encoding's place in the list. */
        void onCharsetSelected(String charsetName, String displayName, int weight);
    }

    private final AlertDialog.Builder builder;

    /** Off: the list stays open after a pick, until dismissed. */
    public boolean autoDismiss = true;

    public CharsetPickerDialog(Context context, String current, OnCharsetSelectedListener listener) {
        String[] names = CharsetUtils.charsetNames;
        int checked = -1;
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(current)) {
                checked = i;
            }
        }
        builder = new AlertDialog.Builder(context).setSingleChoiceItems(names, checked, (dialog, which) -> {
            if (autoDismiss) {
                dialog.dismiss();
            }
            String name = names[which];
            listener.onCharsetSelected(name, Charset.isSupported(name) ? Charset.forName(name).displayName() : name, which);
        });
    }

    public void show() {
        builder.show();
    }
}
