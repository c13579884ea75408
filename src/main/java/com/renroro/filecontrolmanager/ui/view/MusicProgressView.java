/*
 * Draws a ring that shows playback progress. First a full oval in one colour serves as the track,
 * then an arc in a second colour starts at angle 0. setProgress turns a position and a duration
 * into the arc's sweep angle and asks for a redraw. onDraw rebuilds the bounds from the current
 * size on every pass, so the ring follows size changes.
 */
package com.renroro.filecontrolmanager.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;

import com.ekia.files.farchiver.R;

public class MusicProgressView extends View{
    private Paint paint;
    private  RectF bounds;
    private float sweepAngle;
    private  @ColorInt
    int color;

    public MusicProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initPaint();
    }

    private int getPixelSize(int resId) {
        return this.getContext().getResources().getDimensionPixelSize(resId);
    }

    private void drawProgress(Canvas canvas) {
        this.paint.setColor(this.getResources().getColor(R.color.bx));
        canvas.drawOval(this.bounds, this.paint);

        this.paint.setColor(this.color);
        // Canvas angle 0 is the three o'clock point, and the arc sweeps clockwise from there. With
        // useCenter false, only the stroke is drawn, not a wedge.
        canvas.drawArc(this.bounds, 0f, this.sweepAngle, false, this.paint);
    }

    private void initPaint() {
        this.sweepAngle = 0f;

        this.color = this.getResources().getColor(R.color.ld);

        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setStrokeWidth(this.getPixelSize(R.dimen.e8));
        this.paint.setColor(this.color);
        this.postInvalidate();
    }

    /**
     * Non-positive values on either side give 0 degrees, and a position at or past the duration
     * gives a full 360. For example, 30000 of 120000 gives 0.25 × 360 = 90 degrees. postInvalidate
     * lets this be called off the UI thread.
     */
    public void setProgress(long currentPosition, long duration) {
        if (currentPosition <= 0 || duration <= 0) {
            this.sweepAngle = 0f;
        } else {
            if (currentPosition >= duration) {
                this.sweepAngle = 360f;
            } else {
                // Multiplying by 1.0f first forces float division. With long division, 30000 /
                // 120000 would give 0.
                this.sweepAngle = currentPosition * 1.0f / duration * 360f;
            }
        }
        this.postInvalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(0);

        // A fixed 10-pixel inset on each side keeps the stroke, which is centred on the oval's
        // edge, from being clipped at the view bounds.
        int strokeWidth = 10;
        this.bounds = new RectF(strokeWidth, strokeWidth, this.getWidth() - strokeWidth, this.getHeight() - strokeWidth);
        this.drawProgress(canvas);
    }
}
