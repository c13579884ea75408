/*
 * Draws a crown bitmap centred in the view and can run a horizontal "sweep" of a second bitmap
 * across it. During a sweep, onDraw draws into an offscreen layer with SRC_ATOP, so the sweep is
 * visible only over the crown's drawn pixels. The animating flag, set by the animator's start and
 * end callbacks and cleared by stopAnimations, picks between the composited draw and a plain
 * crown. The view's width is forced to the crown bitmap's width, and onSizeChanged places the
 * crown and the scale pivot.
 */
package com.renroro.filecontrolmanager.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.ekia.files.farchiver.R;

public class RenroroPremiumCrownView extends View {

    private Paint maskPaint;

    /**
     * Both bitmaps are loaded from the same drawable resource, which must be a BitmapDrawable for
     * the casts in the constructor to succeed.
     */
    private Bitmap crownBitmap, sweepBitmap;

    private int crownX, crownY, sweepX, pivotY;

    private ValueAnimator sweepAnimator;
    private ObjectAnimator objectAnimator;

    private boolean animating;

    public RenroroPremiumCrownView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // SRC_ATOP draws the source only where the destination already has alpha and keeps the
        // destination's alpha, which clips the sweep to the crown.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

        crownBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.cm)).getBitmap();
        sweepBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.cm)).getBitmap();
    }

    private void drawCrown(Canvas canvas) {
        canvas.drawBitmap(crownBitmap, crownX, crownY, null);
    }

    /**
     * Listeners are removed before end() so ending the animator does not run the update and end
     * callbacks one more time.
     */
    private void stopAnimator(ValueAnimator animator) {
        animator.removeAllUpdateListeners();
        animator.removeAllListeners();
        animator.end();
    }

    /**
     * Static helpers that the anonymous listeners below use to write this view's fields.
     */
    private static void setSweepX(RenroroPremiumCrownView premiumCrownView, int sweepX) {

        premiumCrownView.sweepX = sweepX;
    }

    private static void setAnimating(RenroroPremiumCrownView premiumCrownView, boolean animating) {

        premiumCrownView.animating = animating;
    }

    public void startSweep(int repeatCount) {

        // Any running sweep is ended first, so only one sweep animator exists at a time.
        stopAnimations();

        final boolean infinite = repeatCount == ValueAnimator.INFINITE;

        // A finite sweep runs from fully left of the crown to fully right of it. An infinite one
        // adds another sweep width on each side, so each repeat has a stretch with the sweep off
        // the crown. Example: crownX 10, crown width 40, sweep width 20 gives -10 to 70 finite,
        // and -30 to 90 infinite.
        int start = (infinite ? (crownX - 2 * sweepBitmap.getWidth()) : (crownX - sweepBitmap.getWidth())), end = (infinite ? (crownX + crownBitmap.getWidth() + 2
                * sweepBitmap.getWidth()) : (crownX + crownBitmap.getWidth() + sweepBitmap.getWidth()));

        sweepAnimator = ValueAnimator.ofInt(start, end);

        sweepAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each animated value moves the sweep and triggers a redraw.
                setSweepX(RenroroPremiumCrownView.this, (Integer) animation.getAnimatedValue());

                invalidate();
            }
        });

        sweepAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                setAnimating(RenroroPremiumCrownView.this, true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                setAnimating(RenroroPremiumCrownView.this, false);
            }
        });

        // Each pass takes 2000 ms. With ValueAnimator.INFINITE it repeats until stopAnimations
        // ends it.
        sweepAnimator.setDuration(2000);
        sweepAnimator.setRepeatCount(repeatCount);

        sweepAnimator.start();
    }

    public void stopAnimations() {

        if (objectAnimator != null) {
            stopAnimator(objectAnimator);

            objectAnimator = null;
        }

        if (sweepAnimator != null) {
            stopAnimator(sweepAnimator);

            sweepAnimator = null;
        }

        // Forcing the flag off and invalidating makes the next frame draw the plain crown.
        animating = false;

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (animating) {

            // The offscreen layer makes SRC_ATOP composite against the crown alone, not against
            // whatever is drawn behind this view.
            int id = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);

            drawCrown(canvas);

            // The sweep is vertically centred: with a height of 48 and a sweep height of 20, (48 -
            // 20) >> 1 gives y 14.
            canvas.drawBitmap(sweepBitmap, sweepX, (getHeight() - sweepBitmap.getHeight()) >> 1, maskPaint);

            canvas.restoreToCount(id);
        } else {
            drawCrown(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int height = getMeasuredHeight();
        // The width ignores the measure spec and always equals the crown bitmap's width, while the
        // height comes from the default measurement.
        int width = crownBitmap.getWidth();

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // With the width equal to the crown width, crownX is normally 0. crownY centres the crown
        // vertically.
        crownX = (getWidth() - crownBitmap.getWidth()) / 2;
        crownY = (getHeight() - crownBitmap.getHeight()) / 2;
        pivotY = h / 2;

        setPivotX(w >> 1);
        // The pivot sits at the horizontal centre and at the crown's bottom edge. For example, h
        // 48 and crown height 20 give pivotY 24 + 10 = 34, which equals crownY 14 + 20.
        setPivotY(pivotY + (crownBitmap.getHeight() >> 1));
    }
}
