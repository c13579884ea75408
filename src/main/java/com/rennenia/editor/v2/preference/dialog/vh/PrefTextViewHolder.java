/*
 * Binds one dialog row that only shows data.b as its title. It uses the same layout xg1.s as the
 * font-size row but leaves the text size alone.
 */
package com.rennenia.editor.v2.preference.dialog.vh;

import android.view.ViewGroup;
import android.widget.TextView;

import com.rennenia.common.widget.dialog.vh.AbstractDialogViewHolder;

import renroro.hu;
import renroro.sg1;
import renroro.xg1;

public class PrefTextViewHolder extends AbstractDialogViewHolder {
    TextView titleTv;

    public PrefTextViewHolder(ViewGroup parent) {
        super(parent, xg1.s);
    }

    @Override
    public void initViews() {
        titleTv = (TextView) findViewById(sg1.Q0);
    }

    @Override
    public void onBindData(hu.b data) {
        // Rows with a null data.d are skipped, so the title keeps whatever it held before.
        if (data.d == null)
            return;
        titleTv.setText(data.b);
    }
}
