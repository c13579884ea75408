/*
 * Binds one dialog row that shows a title and a bar whose width comes from the row's value. The
 * value in data.d is parsed as an integer and run through z32.c with the item's context, and the
 * result becomes the bar's layout width.
 */
package com.rennenia.editor.v2.preference.dialog.vh;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennenia.common.widget.dialog.vh.AbstractDialogViewHolder;

import renroro.hu;
import renroro.sg1;
import renroro.xg1;
import renroro.z32;

public class PrefCursorViewHolder extends AbstractDialogViewHolder {
    TextView titleTv;
    View cursorView;

    public PrefCursorViewHolder(ViewGroup parent) {
        super(parent, xg1.r);
    }

    @Override
    public void initViews() {
        titleTv = (TextView) findViewById(sg1.Q0);
        cursorView = findViewById(sg1.D);
    }


    @Override
    public void onBindData(hu.b data) {
        if (data.d == null)
            return;

        try {
            // A value that is not a numeric String throws here, before the title is set, so the
            // row keeps its old content and the exception is only printed.
            int width = Integer.parseInt((String)data.d);
            titleTv.setText(data.b);

            ViewGroup.LayoutParams lp = cursorView.getLayoutParams();
            // A view with no layout params yet gets wrap-content width and match-parent height,
            // and only the width is then replaced.
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }

            lp.width = z32.c(itemView.getContext(), width);
            cursorView.setLayoutParams(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
