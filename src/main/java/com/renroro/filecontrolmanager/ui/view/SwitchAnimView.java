/*
 * Plays an endless looping animation once the view is inflated. onFinishInflate takes the
 * background's TransitionDrawable and calls resetPositions. That schedules fadeIn of the right
 * image, which leads to slideAndTransition: the left and right images move by the offset while the
 * background cross-fades. Next comes fadeOut, then resetPositions again. Each step starts the next
 * through an animation callback and the shared handler. One cycle takes 200 + 200 + 200 + 300 +
 * 200 + 600 + 300 = 2000 ms. The right image's visibility guards fadeIn and fadeOut against
 * starting twice.
 */
package com.renroro.filecontrolmanager.ui.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import renroro.SwitchAnimIds;
import renroro.SwitchAnimLayouts;

public class SwitchAnimView extends ConstraintLayout {

    private ImageView leftImage;
    private ImageView backgroundImage;
    private ImageView rightImage;
    private TransitionDrawable transition;
    private Context context;
    /**
     * Created with the constructing thread's Looper, so every delayed step runs on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * The slide distance in pixels, computed once from 18 dp.
     */
    private float offset;

    public SwitchAnimView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Returns early if the image is already invisible. The visibility flag is set right after the
     * fade starts, so the guards see the final state at once.
     */
    private void fadeOut() {
        if (rightImage.getVisibility() == View.INVISIBLE) {
            return;
        }
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(600);
        animation.setAnimationListener(new Animation.AnimationListener() {
            private void next() {
                resetPositions();
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The 300 ms pause after the fade ends closes the cycle before resetPositions
                // starts the next one.
                handler.postDelayed(this::next, 300);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        rightImage.startAnimation(animation);
        rightImage.setVisibility(View.INVISIBLE);
    }

    private void initViews(Context context) {
        this.context = context;
        // Attaches the inflated children directly to this layout, which is why findViewById below
        // finds them.
        LayoutInflater.from(context).inflate(SwitchAnimLayouts.switchAnimView, this, true);
        leftImage = findViewById(SwitchAnimIds.leftImage);
        backgroundImage = findViewById(SwitchAnimIds.backgroundImage);
        rightImage = findViewById(SwitchAnimIds.rightImage);

        offset = dpToPx(18);
    }

    private void slideAndTransition() {
        // Slide the left and right images to the right while the background cross-fades
        ObjectAnimator slideImage1 = ObjectAnimator.ofFloat(leftImage, "translationX", 0f, offset);
        slideImage1.setDuration(300);

        ObjectAnimator slideImage3 = ObjectAnimator.ofFloat(rightImage, "translationX", 0f, offset);
        slideImage3.setDuration(300);

        // The background cross-fades from its first layer to its second over the same 300 ms as
        // the slides.
        transition.startTransition(300);

        // Once the slide ends, wait a moment and fade the right image out
        slideImage3.addListener(new Animator.AnimatorListener() {
            private void next() {
                fadeOut();
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                handler.postDelayed(this::next, 200);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        slideImage1.start();
        slideImage3.start();
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel. For example, 18 dp at density 2.0
     * gives 36.5, which truncates to 36.
     */
    public int dpToPx(float dp) {
        Resources r = context.getResources();
        return (int) (dp * r.getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The background must be a TransitionDrawable, or this cast throws. Taking it here, before
        // resetPositions, matters because that method resets it.
        transition = (TransitionDrawable) backgroundImage.getBackground();
        resetPositions();
    }

    /**
     * Returns early if already visible. Once the 200 ms fade ends, the slide starts after another
     * 200 ms.
     */
    private void fadeIn() {
        if (rightImage.getVisibility() == View.VISIBLE) {
            return;
        }

        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {
            private void next() {
                slideAndTransition();
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                handler.postDelayed(this::next, 200);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        rightImage.startAnimation(animation);
        rightImage.setVisibility(View.VISIBLE);
    }

    /**
     * Returns both images to their starting position and the background to its first layer without
     * animation. It also hides the right image so that fadeIn's guard lets the next cycle begin
     * 200 ms later.
     */
    private void resetPositions() {
        leftImage.setTranslationX(0);
        rightImage.setTranslationX(0);
        rightImage.setVisibility(View.INVISIBLE);

        transition.resetTransition();
        handler.postDelayed(this::fadeIn, 200);
    }
}
