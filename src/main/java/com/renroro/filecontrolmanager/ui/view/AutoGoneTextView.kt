/*
 * Text view that hides itself (GONE) whenever its text is set to null or empty, and becomes
 * VISIBLE again for any other text.
 */
package com.renroro.filecontrolmanager.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView

class AutoGoneTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    override fun setText(text: CharSequence?, type: TextView.BufferType) {
        super.setText(text, type)
        visibility = if (text.isNullOrEmpty()) GONE else VISIBLE
    }
}
