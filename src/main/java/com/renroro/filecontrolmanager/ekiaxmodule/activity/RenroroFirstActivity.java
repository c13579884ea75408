/*
 * Splash-style entry screen. When startup completes, it either returns RESULT_OK to a caller that
 * opened it for a permission request or runs a 300 ms animation whose end opens MainActivity and
 * closes this screen. The navigateOnResume flag, set when the animation ends, lets onResume open
 * MainActivity again. onDestroy detaches the animation listener so a screen already gone never
 * navigates.
 */
package com.renroro.filecontrolmanager.ekiaxmodule.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.animation.LinearInterpolator;

import androidx.annotation.RequiresApi;

import com.ekia.files.farchiver.R;
import com.renroro.filecontrolmanager.RenroroApplication;
import com.renroro.filecontrolmanager.MainActivity;

import renroro.ThemePreferences;
import renroro.PermissionActivity;
import renroro.ThemeUtils;

public class RenroroFirstActivity extends PermissionActivity {
    private String fromSource;
    private ValueAnimator animator;
    /**
     * Listeners are removed before cancel, so cancelling cannot call this method a second time.
     */
    private final AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            enableLaunch();
            if (animator != null) {
                animator.removeAllListeners();
                animator.cancel();
            }
        }
    };
    /**
     * Becomes true only after the animation has ended, and is never reset.
     */
    private boolean navigateOnResume = false;
    private final TimeInterpolator interpolator = new LinearInterpolator();
    private boolean skipSplash = false;

    private boolean waitingForPermission = false;

    private void enableLaunch() {
        // Set before launching, so a later onResume in normal mode opens MainActivity again.
        navigateOnResume = true;
        launchMainActivity();
    }

    @RequiresApi(Build.VERSION_CODES.R)
    private void dismissDialog() {
        // The dialog field is cleared after dismissal so later checks see no dialog.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void startAnimation() {
        animateProgress(0);
    }

    private void setupWindow() {
        setContentView(R.layout.aa);
        // Reads colorPrimary from the current theme, so applyTheme must already have run.
        getWindow().setStatusBarColor(ThemeUtils.resolveColor(this, com.facebook.stetho.R.attr.colorPrimary));
    }

    // When opened for a permission request, report back instead of continuing to the main screen
    private void finishOrContinue() {
        if ("key_permission".equals(fromSource)) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            startAnimation();
        }
    }

    private void animateProgress(int start) {
        if (animator != null) {
            animator.cancel();
        }

        // With a single value, the end value is 100 - start, which is 100 for the call from
        // startAnimation. The value is never read, so the animation only acts as a 300 ms delay.
        animator = ValueAnimator.ofInt(100 - start);
        animator.setInterpolator(interpolator);
        animator.setDuration(300L);
        animator.addListener(animatorListener);
        animator.start();
    }

    private void launchMainActivity() {
        Bundle bundle = getIntent().getBundleExtra("key_extra_bundle");
        Intent intent;

        // With a forwarded bundle, its extras go to MainActivity in a new task with clear-top.
        // Otherwise only a splash marker extra is sent.
        if (bundle != null) {
            intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtras(bundle);
        } else {
            intent = new Intent(this, MainActivity.class);
            intent.putExtra("splash", "show_app");
        }

        startActivity(intent);
        // Finishing keeps the back button from returning to this screen.
        finish();
    }

    @Override
    protected void onStartupComplete() {
        // dismissDialog requires API 30, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            dismissDialog();
        }
        super.onStartupComplete();

        ((RenroroApplication) getApplication()).initialize();
        finishOrContinue();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before the layout is inflated and before super.onCreate.
        applyTheme();
        setupWindow();
        super.onCreate(savedInstanceState);

        fromSource = getIntent().getStringExtra("key_from");
    }

    @Override
    protected void onDestroy() {
        if (animator != null) {
            // Left during the splash delay: the delay must not launch the main screen any more.
            animator.removeAllListeners();
            animator.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // In permission-request mode this screen never navigates onward.
        if (navigateOnResume && !"key_permission".equals(fromSource)) {
            launchMainActivity();
        }
    }


    protected void applyTheme() {
        // The constant goes first, so a null theme name picks the light style.
        if ("Dark".equals(ThemePreferences.getThemeName())) {
            setTheme(R.style.fm);
        } else {
            setTheme(R.style.fn);
        }
    }

}
