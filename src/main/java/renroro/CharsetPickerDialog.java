package renroro;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

/** Lists charset names, the current one checked; a tap hands the name to the listener. */
public class CharsetPickerDialog extends AlertDialog {
    static final List<String> CHARSETS = Arrays.asList("UTF-8", "UTF-16", "GBK", "GB18030", "Big5",
            "Shift_JIS", "EUC-JP", "EUC-KR", "ISO-8859-1", "windows-1251", "windows-1252");

    /** Closes the dialog after a pick; else it stays open until dismissed. */
    public boolean autoDismiss = true;

    public interface OnCharsetSelectedListener {
        void onCharsetSelected(String charsetName, String displayName, int position);
    }

    public CharsetPickerDialog(Context context, String current, OnCharsetSelectedListener listener) {
        super(context);
        ListView list = new ListView(context);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, CHARSETS));
        list.setItemChecked(CHARSETS.indexOf(current), true);
        list.setOnItemClickListener((parent, view, position, id) -> {
            listener.onCharsetSelected(CHARSETS.get(position), CHARSETS.get(position), position);
            if (autoDismiss) {
                dismiss();
            }
        });
        setView(list);
        setButton(BUTTON_NEGATIVE, context.getText(android.R.string.ok), (dialog, which) -> dismiss());
    }
}
