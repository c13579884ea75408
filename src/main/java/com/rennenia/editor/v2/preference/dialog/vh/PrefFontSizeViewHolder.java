/*
 * Binds one dialog row by showing data.b as the title, with a text size taken from the integer in
 * data.d.
 */
package com.rennenia.editor.v2.preference.dialog.vh;

import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennenia.common.widget.dialog.vh.AbstractDialogViewHolder;

import renroro.hu;
import renroro.sg1;
import renroro.xg1;

public class PrefFontSizeViewHolder extends AbstractDialogViewHolder {
    TextView titleTv;

    public PrefFontSizeViewHolder(ViewGroup parent) {
        super(parent, xg1.s);
    }

    @Override
    public void initViews() {
        titleTv = (TextView) findViewById(sg1.Q0);
    }

    @Override
    public void onBindData(hu.b data) {
        if (data.d == null)
            return;

        try {
            // data.d must be a numeric String: "18" gives 18 sp text, while anything else throws,
            // is printed, and leaves the row unchanged.
            int size = Integer.parseInt((String)data.d);
            titleTv.setText(data.b);
            titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
