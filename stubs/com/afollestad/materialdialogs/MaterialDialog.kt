// Stand-in for material-dialogs' MaterialDialog: an android.app.Dialog with a title, a message, a custom view and two buttons, under the member names the code calls.
package com.afollestad.materialdialogs

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

object ModalDialog

class MaterialDialog @JvmOverloads constructor(
    context: Context,
    @Suppress("UNUSED_PARAMETER") dialogBehavior: Any = DEFAULT_BEHAVIOR
) : Dialog(context) {

    companion object {
        @JvmField
        val DEFAULT_BEHAVIOR: Any = ModalDialog
    }

    val view = DialogLayout(context)
    private val titleView = TextView(context)
    private val messageView = TextView(context)
    private val buttons = LinearLayout(context)
    private var autoDismiss = true
    /** Run before the positive button's own click: the input extension's callback. */
    internal val positiveCallbacks = mutableListOf<(MaterialDialog) -> Unit>()

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val pad = (16 * context.resources.displayMetrics.density).toInt()
        view.orientation = LinearLayout.VERTICAL
        view.setPadding(pad, pad, pad, pad / 2)
        titleView.textSize = 20f
        for (child in listOf(titleView, messageView)) {
            child.visibility = View.GONE
            child.setPadding(0, 0, 0, pad / 2)
        }
        buttons.gravity = Gravity.END
        view.addView(titleView)
        view.addView(messageView)
        view.addView(view.contentLayout)
        view.addView(buttons)
        setContentView(view)
    }

    private fun text(res: Int?, text: CharSequence?): CharSequence? =
        text ?: res?.let { context.getText(it) }

    fun title(res: Int? = null, text: String? = null): MaterialDialog {
        titleView.text = text(res, text)
        titleView.visibility = View.VISIBLE
        return this
    }

    fun message(res: Int? = null, text: CharSequence? = null, applySettings: Any? = null): MaterialDialog {
        messageView.text = text(res, text)
        messageView.visibility = View.VISIBLE
        return this
    }

    /** The positive (index -1, last) and negative (index 0, first) button and their click handlers. */
    private val buttonViews = HashMap<Int, Button>()
    private val buttonClicks = HashMap<Int, MutableList<(MaterialDialog) -> Unit>>()

    /** Sets the button's text; a click handler given is added to those it runs. */
    private fun button(res: Int?, text: CharSequence?, click: ((MaterialDialog) -> Unit)?, index: Int): MaterialDialog {
        val clicks = buttonClicks.getOrPut(index) { mutableListOf() }
        val button = buttonViews.getOrPut(index) {
            Button(context).also {
                it.setOnClickListener {
                    if (index < 0) positiveCallbacks.forEach { callback -> callback(this) }
                    clicks.toList().forEach { click -> click(this) }
                    if (autoDismiss) dismiss()
                }
                buttons.addView(it, index)
            }
        }
        button.text = text(res, text)
        click?.let { clicks += it }
        return this
    }

    fun positiveButton(res: Int? = null, text: CharSequence? = null, click: ((MaterialDialog) -> Unit)? = null) =
        button(res, text, click, -1)

    /** Left of the positive button. */
    fun negativeButton(res: Int? = null, text: CharSequence? = null, click: ((MaterialDialog) -> Unit)? = null) =
        button(res, text, click, 0)

    fun cancelable(cancelable: Boolean): MaterialDialog {
        setCancelable(cancelable)
        return this
    }

    fun cancelOnTouchOutside(cancelable: Boolean): MaterialDialog {
        setCanceledOnTouchOutside(cancelable)
        return this
    }

    /** The buttons no longer close the dialog; their click handlers do. */
    fun noAutoDismiss(): MaterialDialog {
        autoDismiss = false
        return this
    }

    fun show(func: MaterialDialog.() -> Unit): MaterialDialog {
        func()
        show()
        return this
    }
}
