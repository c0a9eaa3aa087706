/*
 * Shows an alert holding one text field, filled with the hint and starting text that newInstance
 * put into the arguments. Both buttons pass the field's current text to the listener: the positive
 * button calls onSubmit and the negative one calls onCancel. The field is kept in input so that
 * setInputText can replace its text later.
 */
package co.classplus.app.ui.common.utils.dialogs

import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import co.classplus.app.ui.common.utils.listeners.TextInputListener

/** Asks for a new name, starting from the current one; its listener hears the text. */
class RenameDialog : DialogFragment() {
    private var listener: TextInputListener? = null
    private var input: EditText? = null

    fun setListener(listener: TextInputListener) {
        this.listener = listener
    }

    fun setInputText(text: String) {
        // Does nothing until onCreateDialog has made the field, because input is null before then.
        input?.setText(text)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val field = EditText(requireContext()).apply { id = android.R.id.edit; hint = args.getString("hint"); setText(args.getString("text")) }
        input = field
        return AlertDialog.Builder(requireContext()).setTitle(args.getString("title")).setView(field)
            .setPositiveButton(args.getString("positive")) { _, _ -> listener?.onSubmit(field.text.toString()) }
            .setNegativeButton(args.getString("cancel")) { _, _ -> listener?.onCancel(field.text.toString()) }
            .create()
    }

    companion object {
        const val TAG = "RenameDialog"

        fun newInstance(title: String, cancel: String, positive: String, hint: String, multiline: Boolean, text: String?) = RenameDialog().apply {
            // text may be null, and the field then starts empty.
            arguments = Bundle().apply { putString("title", title); putString("cancel", cancel); putString("positive", positive); putString("hint", hint); putString("text", text) }
        }
    }
}
