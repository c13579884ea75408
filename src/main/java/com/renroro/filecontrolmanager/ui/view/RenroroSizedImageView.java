/*
 * A corner image view that ignores every requestLayout call, so a change such as a new drawable
 * keeps its last measured size.
 */
package com.renroro.filecontrolmanager.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class RenroroSizedImageView extends RenroroCornerImageView {

    public RenroroSizedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void requestLayout() {
        // layout requests are deliberately ignored
    }

}
