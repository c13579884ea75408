package com.renroro.filecontrolmanager.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

/**
 * 部分文本需要支持左右显示
 */
open class DirectionTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    /**
     * The init block runs after the AppCompatTextView constructor, so subclasses such as
     * RenroroSelectableTextView also get this direction.
     */
    init {
        applyTextDirection()
    }

    private fun applyTextDirection() {
        // Direction follows the locale rather than the first strong character, so text lays out
        // right to left under RTL locales even when it starts with Latin letters.
        textDirection = View.TEXT_DIRECTION_LOCALE
    }
}
