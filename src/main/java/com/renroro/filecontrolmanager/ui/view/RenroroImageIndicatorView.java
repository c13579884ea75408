/*
 * Draws a tab-style indicator: a full-width divider one dp high along the bottom, and a highlight
 * bar half the view's width that slides with a pager's scroll position. setScrollPosition stores
 * the page index and fractional offset and requests a redraw, and onDraw converts them to pixel
 * rectangles. The rectangles are created and sized on the first draw only, so later size changes
 * are not reflected.
 */
package com.renroro.filecontrolmanager.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.ekia.files.farchiver.R;

import renroro.DisplayUtils;

public class RenroroImageIndicatorView extends View {

    Paint indicatorPaint;
    Paint dividerPaint;

    Rect selectedRect;
    Rect previousRect;
    Rect bottomLineRect;

    int viewWidth = -1;
    int viewHeight = -1;

    int pageIndex = 0;
    float pageOffset = 0f;

    int halfWidth;

    public RenroroImageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }
    private void initPaints() {
        dividerPaint = new Paint();
        dividerPaint.setColor(getResources().getColor(R.color.je));

        indicatorPaint = new Paint();
        indicatorPaint.setColor(getResources().getColor(R.color.jf));
    }

    public void setScrollPosition(int pageIndex, float pageOffset) {
        try {
            this.pageIndex = pageIndex;
            this.pageOffset = pageOffset;
            invalidate();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int currentX;

        // Lazy setup on first draw, when getWidth and getHeight are known; the null check on
        // selectedRect means these sizes are computed once.
        if (selectedRect == null) {
            viewWidth = getWidth();
            viewHeight = getHeight();
            halfWidth = viewWidth / 2;

            selectedRect = new Rect();
            selectedRect.left = 0;
            selectedRect.top = 0;
            selectedRect.bottom = viewHeight;
            selectedRect.right = halfWidth;

            previousRect = new Rect();
            previousRect.left = 0;
            previousRect.top = 0;
            previousRect.bottom = viewHeight;
            previousRect.right = 0;

            // Converts 1 dp to pixels for the divider height, so the line sits in the last pixel
            // rows of the view.
            int bottomLineHeight = DisplayUtils.dpToPx(getContext(), 1);
            bottomLineRect = new Rect(0, viewHeight - bottomLineHeight, viewWidth, viewHeight);
        }

        // Maps page position to pixels: with width 400, halfWidth is 200, and page 0 with offset
        // 0.5 gives currentX 100, so the bar spans 100 to 300.
        currentX = (int) (halfWidth * (pageIndex + pageOffset));
        selectedRect.left = currentX;
        selectedRect.right = currentX + halfWidth;
        // previousRect spans from 0 to currentX minus halfWidth, so it is empty (right not above
        // left) until currentX passes halfWidth. For example, page 1 with offset 0.5 in a 400-wide
        // view gives a fill from 0 to 100.
        previousRect.right = currentX - halfWidth;

        //Draw bottom line
        canvas.drawRect(bottomLineRect, dividerPaint);

        canvas.drawRect(selectedRect, indicatorPaint);
        canvas.drawRect(previousRect, indicatorPaint);

    }
}
