/*
 * Clamps the width it is offered during measuring to maxWidth, keeping the parent's measure mode.
 */
package com.renroro.filecontrolmanager.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/** A LinearLayout no wider than its maximum width. */
public class RenroroCustomMaxWidthLinearLayout extends LinearLayout {
    private int maxWidth;

    public RenroroCustomMaxWidthLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // A maxWidth of 0, the default, means no limit. For example, offered 1200 px with maxWidth
        // 800, the layout measures its children within 800.
        if (maxWidth > 0 && width > maxWidth) {
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.getMode(widthMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
