/*
 * Reports each gesture's first touch-down to an optional listener before normal dispatch. The
 * listener's return value is ignored, so it cannot consume the event.
 */
package com.renroro.filecontrolmanager.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class RenroroTouchVideoLayout extends FrameLayout {
    private View.OnTouchListener touchListener;

    public RenroroTouchVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Comparing getAction with ACTION_DOWN matches only the first finger going down;
        // additional pointers arrive as ACTION_POINTER_DOWN and are not reported.
        if (touchListener != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchListener.onTouch(this, ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setTouchListener(OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }
}
