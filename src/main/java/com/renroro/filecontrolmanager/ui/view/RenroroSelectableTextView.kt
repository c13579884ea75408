/*
 * Locale-directed text view that turns a short tap into a click itself. The press time from
 * ACTION_DOWN decides, on ACTION_UP, whether the click path runs. All other events, and long
 * presses, go to the base TextView, which keeps selection behaviour.
 */
package com.renroro.filecontrolmanager.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

class RenroroSelectableTextView(context: Context, attrs: AttributeSet) : DirectionTextView(context, attrs) {
    /**
     * Wall-clock time of the last ACTION_DOWN; zero until the first touch.
     */
    private var lastDownTime: Long = 0

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        var handled = false

        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                lastDownTime = System.currentTimeMillis()
            }
            MotionEvent.ACTION_MOVE -> {
            }
            MotionEvent.ACTION_UP -> {
                // a short tap is treated as a click
                if (System.currentTimeMillis() - lastDownTime < ViewConfiguration.getLongPressTimeout()) {
                    onVisibilityChanged(this, View.GONE)
                    // super saw the down: its pending long press and pressed state end here
                    cancelLongPress()
                    isPressed = false
                    callOnClick()
                    handled = true
                }
            }
        }

        // Down, move, other actions and slow releases all reach super, so it still sees the whole
        // gesture.
        if (!handled) {
            handled = super.onTouchEvent(event)
        }

        return handled
    }
}
