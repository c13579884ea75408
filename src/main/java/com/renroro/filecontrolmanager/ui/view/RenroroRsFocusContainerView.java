/*
 * A CoordinatorLayout that adjusts D-pad focus movement using the MainActivity singleton. Both
 * focusSearch overrides run the default search and then let findNextFocus substitute a view,
 * keeping the default when it returns null. The redirection only happens when the activity
 * reports, through shouldRedirectFocus, that the default candidate needs it. The view also treats
 * an IllegalStateException during key dispatch as a consumed event, notifies the activity after
 * each draw, and drops its background after drawing.
 */
package com.renroro.filecontrolmanager.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.renroro.filecontrolmanager.MainActivity;

public class RenroroRsFocusContainerView extends CoordinatorLayout {

    public RenroroRsFocusContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the view that should receive focus instead of nextFocus, or null to keep the default
     * result. Any exception is swallowed and gives null.
     */
    private View findNextFocus(View nextFocus, int direction, View originalFocus) {
        try {
            MainActivity ma = MainActivity.getInstance();
            if (ma != null && nextFocus != null) {
                if (ma.shouldRedirectFocus(nextFocus)) {
                    if (direction == View.FOCUS_LEFT) {
                        // Moving left enters the side menu only when it is enabled, not hidden,
                        // present and its view visible. Otherwise the candidate becomes null,
                        // which keeps focus where it was.
                        if (ma.sideMenuEnabled && !ma.sideMenuHidden && ma.sideMenu != null && ma.sideMenuView.getVisibility() == View.VISIBLE) {
                            nextFocus = ma.sideMenu.getFocusView();
                        } else {
                            nextFocus = null;
                        }

                    } else if (direction == View.FOCUS_UP) {
                        // Moving up prefers the pager's current child when the pager is focusable,
                        // then the activity's top focus view. Moving down mirrors this with the
                        // bottom focus view.
                        nextFocus = ma.viewPager != null && ma.isPagerFocusable() ? ma.viewPager.getChildAt(ma.viewPager.getCurrentChildIndex()) : ma.getTopFocusView() != null ? ma.getTopFocusView() : null;
                    } else if (direction == View.FOCUS_DOWN) {
                        nextFocus = ma.viewPager != null && ma.isPagerFocusable() ? ma.viewPager.getChildAt(ma.viewPager.getCurrentChildIndex()) : ma.getBottomFocusView() != null ? ma.getBottomFocusView() : null;
                    } else if (direction == View.FOCUS_RIGHT) {
                        // Moving right goes to the pager's current child without checking
                        // isPagerFocusable.
                        nextFocus = ma.viewPager != null ? ma.viewPager.getChildAt(ma.viewPager.getCurrentChildIndex()) : null;

                    } else {
                        nextFocus = null;
                    }

                    // If the chosen target is missing or has no focusable content, focus stays on
                    // the originally focused view. From the one-argument focusSearch, which passes
                    // null, it stays on the activity's current focus.
                    if (nextFocus == null || !nextFocus.hasFocusable()) {
                        return originalFocus != null ? originalFocus : ma.getCurrentFocus();
                    } else {
                        return nextFocus;
                    }
                } else {
                    return null;
                }
            } else {
                // Reached when the default search found no candidate: focus goes to the visible
                // side menu if it is active, otherwise to the activity's top focus view.
                if (ma.sideMenuEnabled && !ma.sideMenuHidden) {
                    if (ma.sideMenu != null && ma.sideMenuView.getVisibility() == View.VISIBLE) {
                        return ma.sideMenu.getFocusView();
                    } else {
                        return null;
                    }
                } else {
                    return ma.getTopFocusView() != null ? ma.getTopFocusView() : null;
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            // An IllegalStateException thrown while dispatching is reported as handled (true)
            // instead of propagating.
            return super.dispatchKeyEvent(event);
        } catch (IllegalStateException e) {
            return true;
        }
    }

    @Override
    public void draw(Canvas c) {

        super.draw(c);
        if (MainActivity.getInstance() != null) {

            MainActivity.getInstance().onContainerDrawn();
        }
        // The background is painted by super.draw and then removed, so later frames draw without
        // it.
        setBackgroundDrawable(null);
    }

    @Override
    public View focusSearch(int direction) {
        View nextfocus = super.focusSearch(direction);
        View tmp = findNextFocus(nextfocus, direction, null);
        if (tmp != null) {
            return tmp;
        }
        return nextfocus;
    }

    @Override
    public View focusSearch(View focused, int direction) {
        View nextfocus = super.focusSearch(focused, direction);
        View tmp = findNextFocus(nextfocus, direction, focused);
        if (tmp != null) {
            return tmp;
        }
        return nextfocus;
    }
}
