/*
 * A caller gets the dialog from newInstance, which stores the Info and shows it, then sets
 * dismissCallback and reads selectedMode, isApplyToAll and isCancelled once that callback runs.
 * onCreateDialog builds the view: the two items' details when Info is present, one radio button
 * per mode preset to selectedMode, and an apply-to-all box. Only the confirm button copies the
 * controls' state into the three properties. onDismiss fires the callback for every way the dialog
 * closes.
 */
package renroro

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.format.DateFormat
import android.text.format.Formatter
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.ekia.files.farchiver.R
import com.renroro.filecontrolmanager.ekiaxmodule.archive.OverwriteMode

/**
 * Asks what becomes of an item whose target exists: overwrite it, skip the item or write it under
 * a new name, for this item or all later ones. Anything but the confirm button counts as cancel.
 */
class OverwriteDialog : BaseDialogFragment() {
    class Info(
        val existName: String, val existSize: Long, val existTime: Long,
        val newName: String, val newSize: Long, val newTime: Long
    )

    /**
     * Set only by newInstance. When it is null the dialog shows just the choices, without the two
     * item descriptions.
     */
    private var info: Info? = null
    var selectedMode = OverwriteMode.OVERWRITE
        private set
    var isApplyToAll = false
        private set
    var isCancelled = true
        private set
    var dismissCallback: Runnable? = null

    /**
     * Two lines: the name, then the short size and the time as year-month-day hour:minute.
     */
    private fun describe(name: String, size: Long, time: Long) =
        "$name\n${Formatter.formatShortFileSize(requireContext(), size)}  ${DateFormat.format("yyyy-MM-dd HH:mm", time)}"

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        info?.let {
            val text = TextView(context)
            text.text = describe(it.existName, it.existSize, it.existTime) + "\n\n" + describe(it.newName, it.newSize, it.newTime)
            layout.addView(text)
        }
        val modes = RadioGroup(context)
        val labels = mapOf(
            OverwriteMode.OVERWRITE to R.string.overwrite_mode_overwrite,
            OverwriteMode.SKIP to R.string.overwrite_mode_skip,
            OverwriteMode.AUTO_RENAME to R.string.overwrite_mode_rename
        )
        for ((mode, label) in labels) {
            val button = RadioButton(context)
            button.setText(label)
            // Ids are the mode's ordinal plus one, and the confirm handler subtracts the one
            // again. For example, a mode of ordinal 1 gets id 2, and id 2 maps back to
            // values()[1].
            button.id = mode.ordinal + 1
            modes.addView(button)
        }
        modes.check(selectedMode.ordinal + 1)
        val applyToAll = CheckBox(context)
        applyToAll.setText(R.string.overwrite_apply_all)
        layout.addView(modes)
        layout.addView(applyToAll)
        return MaterialDialog(context).customView(view = layout, scrollable = true)
            .positiveButton(R.string.confirm) {
                // A button is checked here, since one is checked before the dialog shows and a
                // radio button can't be unchecked by tapping it again.
                selectedMode = OverwriteMode.values()[modes.checkedRadioButtonId - 1]
                isApplyToAll = applyToAll.isChecked
                isCancelled = false
            }
            .negativeButton(R.string.cancel)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the fragment's own dismiss handling, on confirm and cancel alike, so the
        // callback sees the final values.
        dismissCallback?.run()
    }

    companion object {
        fun newInstance(context: FragmentActivity, info: Info): OverwriteDialog {
            val dialog = OverwriteDialog()
            dialog.info = info
            dialog.showDialog(context, OverwriteDialog::class.java.name)
            return dialog
        }
    }
}
