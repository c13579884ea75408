/*
 * An edit-text preference that cleans up its stored text when read and whose dialog either closes
 * or restores a default. getText drops blank lines and surrounding whitespace. onClick writes the
 * default yd1.f into both the open editor and the saved value.
 */
package com.rennenia.editor.v2.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import renroro.ip;
import renroro.yd1;

public class SymbolBarPreference extends CustomEditTextPreference {
    public SymbolBarPreference(Context context) {
        super(context);
    }

    public SymbolBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SymbolBarPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void b(ip.c builder) {
    }

    @Override
    public String getText() {
        // Each line is trimmed and skipped if empty, and a separator goes only between kept lines,
        // so "  a \n\n b " reads back as "a\nb".
        String[] lines = TextUtils.split(super.getText(), "\n");
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (sb.length() > 0)
                sb.append("\n");
            sb.append(line);
        }
        return sb.toString();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        if (which == DialogInterface.BUTTON_POSITIVE)
            getDialog().dismiss();
        else {
            EditText editText = getEditText();
            String defValues = yd1.f;
            editText.setText(defValues);
            setText(defValues);
        }
    }
}
