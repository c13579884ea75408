/*
 * A vertical fast-scroll thumb built on ScrollerViewBase. A shared ScrollRange feeds two
 * calculators: one turns positions into progress, the other turns progress into a thumb Y. The
 * range comes either from the bar's geometry in onCreateScrollProgressCalculator or from explicit
 * values in setScrollRange. moveHandleToPosition maps drag progress to a thumb position, centres
 * the handle on it and clamps it below an optional top padding. Both calculators start null, and
 * the handle cannot move until one of these two methods has run.
 */
package com.renroro.filecontrolmanager.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.ekia.files.farchiver.R;
import com.renroro.filecontrolmanager.ui.scrollerview.ScrollerViewBase;

import renroro.DeviceUtils;
import renroro.RangeProgressCalculator;
import renroro.ScrollProgressCalculator;
import renroro.ScrollRange;
import renroro.ThumbPositionCalculator;
import renroro.VerticalProgressCalculator;

public class RenroroVerticalViewScroller extends ScrollerViewBase {

    /**
     * Loaded from a dimension resource in pixels; applied only when the device needs top padding
     * and topPaddingEnabled is set.
     */
    private int minTopPadding;

    @Nullable
    private ThumbPositionCalculator thumbCalculator;
    @Nullable
    private VerticalProgressCalculator progressCalculator;

    public RenroroVerticalViewScroller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RenroroVerticalViewScroller(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        minTopPadding = getResources().getDimensionPixelSize(R.dimen.bf);
    }

    @Override
    @Nullable
    protected ScrollProgressCalculator getScrollProgressCalculator() {
        return progressCalculator;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.j2;
    }

    @Override
    public void moveHandleToPosition(float dragProgress) {
        if (thumbCalculator == null) {
            // No calculator yet means no range to map progress into, so the call is ignored.
            return;
        }

        // A nonzero progress reveals a hidden scroller and notifies visibilityListener. A zero
        // progress leaves the visibility as it is.
        if (dragProgress != 0f && getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChanged(View.VISIBLE);
            }
        }

        // Subtracting half the handle height, using integer division, centres the handle on the
        // calculated point.
        float newThumbY = thumbCalculator.positionFor(dragProgress) - handleView.getHeight() / 2;
        float minTopPaddingInt = (DeviceUtils.needsTopPadding() && topPaddingEnabled) ? (float) minTopPadding : 0;
        // Clamps the top. Example: position 10 with handle height 40 gives -10, and with a padding
        // of 24 the thumb is placed at 24.
        if (newThumbY <= minTopPaddingInt) {
            newThumbY = minTopPaddingInt;
        }

        ViewCompat.L0(handleView, newThumbY);
    }

    @Override
    protected void onCreateScrollProgressCalculator() {
        // The range ends half a handle above the bar's bottom: bar y 100, height 500 and handle 40
        // give 100 to 580.
        ScrollRange yp = new ScrollRange(barView.getY(), barView.getY() + barView.getHeight() - handleView.getHeight() / 2);
        progressCalculator = new RangeProgressCalculator(yp);
        thumbCalculator = new ThumbPositionCalculator(yp);
    }

    public void setScrollRange(float startY, float endY) {
        // Replaces both calculators with ones built on the same range, keeping them consistent.
        // Whichever of this and onCreateScrollProgressCalculator runs last decides the range.
        ScrollRange yp = new ScrollRange(startY, endY);
        progressCalculator = new RangeProgressCalculator(yp);
        thumbCalculator = new ThumbPositionCalculator(yp);
    }
}
