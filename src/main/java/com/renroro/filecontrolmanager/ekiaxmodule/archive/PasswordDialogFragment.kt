/*
 * Asks for an archive password in a dialog with a show-password toggle and, when a message is set,
 * a remember option. Confirm copies the input into password and then dismisses; cancel dismisses
 * without touching it. Either way onDismiss hands password to passwordCallback, so a cancel
 * normally delivers null. message must be set before the dialog is created, because populateViews
 * reads it only once, and isRememberChecked works only after the binding is inflated.
 */
package com.renroro.filecontrolmanager.ekiaxmodule.archive

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.InputType
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.ekia.files.farchiver.R
import renroro.BaseDialogFragment
import renroro.PasswordDialogBinding

class PasswordDialogFragment : BaseDialogFragment() {

    private lateinit var binding: PasswordDialogBinding
    /**
     * Stays null unless the user confirms; it becomes an empty string if they confirm with an
     * empty field.
     */
    var password: String? = null
    /**
     * Only a non-empty message makes the message text and the remember row visible.
     */
    var message: String = ""
    private var passwordVisible = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        binding = PasswordDialogBinding.inflate(layoutInflater)
        populateViews()
        bindClickListeners()

        val dialog = MaterialDialog(requireContext(), MaterialDialog.DEFAULT_BEHAVIOR)
        val result = dialog.customView(null, binding.root, false, false, false, false)
            .positiveButton(R.string.confirm) {
                // Read before dismiss(), because onDismiss passes this value to the callback.
                password = binding.passwordInput.text.toString()
                dismiss()
            }
            .cancelOnTouchOutside(false)
            .negativeButton(R.string.cancel) { dismiss() }
        result.create()
        return result
    }

    private fun bindClickListeners() {
        binding.showPasswordItem.setOnClickListener { togglePasswordVisibility(it) }
        binding.rememberItem.setOnClickListener { toggleRememberChoice(it) }
    }

    /**
     * Switching inputType between the visible and hidden password variations shows or masks the
     * text already typed.
     */
    private fun togglePasswordVisibility(view: View) {
        passwordVisible = !passwordVisible
        binding.showPasswordCheck.isChecked = passwordVisible
        binding.passwordInput.inputType = if (passwordVisible) {
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        } else {
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
    }

    private fun toggleRememberChoice(view: View) {
        binding.rememberCheck.isChecked = !binding.rememberCheck.isChecked
    }

    private fun populateViews() {
        if (message.isNotEmpty()) {
            binding.messageText.visibility = View.VISIBLE
            binding.messageText.text = message
            binding.rememberItem.visibility = View.VISIBLE
        }
        binding.showPasswordCheck.isChecked = passwordVisible
    }

    var passwordCallback: ((String?) -> Unit)? = null

    /**
     * Runs after both confirm and cancel; the callback tells them apart only by whether password
     * is null.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        passwordCallback?.invoke(password)
    }

    /**
     * Reads the view directly, so calling it before onCreateDialog throws on the uninitialized
     * binding.
     */
    val isRememberChecked: Boolean
        get() = binding.rememberCheck.isChecked

    companion object {

        /**
         * The arguments Bundle is empty and the dialog is shown at once, so callers set message
         * and passwordCallback on the returned instance.
         */
        fun newInstance(context: FragmentActivity): PasswordDialogFragment {
            val args = Bundle()
            return PasswordDialogFragment().apply {
                arguments = args
                showDialog(context, PasswordDialogFragment::class.java.name)
            }
        }
    }
}
