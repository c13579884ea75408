/*
 * Reports, 200ms after a finger lifts, whether the scroll view's first child is scrolled to the
 * bottom, at the top or in between, through OnScrollListener. getView must be called once the
 * child is attached. It records that child and only then installs the touch listener and the
 * handler, so nothing is reported without it. The touch listener posts message 1 on each lift, and
 * the handler compares the child's measured height with the scroll position and the view height. A
 * static helper scrolls any view so the bottom of an inner view comes into view.
 */
package com.renroro.filecontrolmanager.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class RenroroBaseScrollView extends ScrollView {
    private OnScrollListener scrollListener;
    private View contentView;
    private Handler scrollHandler;

    /**
     * Returns false so the touch still reaches ScrollView's own scrolling. The position is read
     * 200ms after the lift, not at the lift itself.
     */
    View.OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (contentView != null && scrollListener != null) {
                    scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(1), 200);
                }
            }
            return false;
        }
    };

    public RenroroBaseScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initListeners() {
        setOnTouchListener(touchListener);
        scrollHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what != 1)
                    return;
                // E.g. content 1500 tall, view 600 and scrollY 900 give 1500 <= 1500, so bottom.
                // Bottom is checked first, so content shorter than the view reports bottom even at
                // scrollY 0.
                if (contentView.getMeasuredHeight() <= getScrollY()
                        + getHeight()) {
                    if (scrollListener != null) {
                        scrollListener.onReachBottom();
                    }
                } else if (getScrollY() == 0) {
                    if (scrollListener != null) {
                        scrollListener.onReachTop();
                    }
                } else {
                    if (scrollListener != null) {
                        scrollListener.onScrolling();
                    }
                }
            }
        };
    }

    public static void scrollToBottom(final View scroll,
                                      final View inner) {
        // Posted to the calling thread's message queue, so heights are read on a later turn of its
        // loop. The offset is clamped at 0 when inner is shorter than scroll.
        Handler mHandler = new Handler();
        mHandler.post(new Runnable() {
            public void run() {
                if (scroll == null || inner == null) {
                    return;
                }
                int offset = inner.getMeasuredHeight() - scroll.getHeight();
                if (offset < 0) {
                    offset = 0;
                }
                scroll.scrollTo(0, offset);
            }
        });
    }

    /**
     * Returns nothing: it stores child 0 and installs the listeners only if that child exists.
     * Each further call replaces the handler.
     */
    public void getView() {
        contentView = getChildAt(0);
        if (contentView != null) {
            initListeners();
        }
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        scrollListener = onScrollListener;
    }

    public interface OnScrollListener {
        void onReachTop();

        void onReachBottom();

        void onScrolling();
    }
}
