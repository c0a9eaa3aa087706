/*
 * Builds a two-button alert from the title, message and button texts that newInstance stores in
 * the fragment's arguments. The positive button calls the listener's onConfirm and the negative
 * one calls onCancel. The listener is set separately through setListener and may be absent, in
 * which case the buttons only close the dialog.
 */
package co.classplus.app.ui.common.utils.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import co.classplus.app.ui.common.utils.listeners.ConfirmListener

/** Asks whether to make a video visible or hidden; its listener hears the answer. */
class ActiveToggleDialog : DialogFragment() {
    private var listener: ConfirmListener? = null

    fun setListener(listener: ConfirmListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // requireArguments throws if the fragment was created without newInstance.
        val args = requireArguments()
        return AlertDialog.Builder(requireContext()).setTitle(args.getString("title")).setMessage(args.getString("message"))
            .setPositiveButton(args.getString("positive")) { _, _ -> listener?.onConfirm() }
            .setNegativeButton(args.getString("cancel")) { _, _ -> listener?.onCancel() }
            .create()
    }

    companion object {
        const val TAG = "ActiveToggleDialog"

        fun newInstance(cancel: String, positive: String, title: String, message: String) = ActiveToggleDialog().apply {
            arguments = Bundle().apply { putString("cancel", cancel); putString("positive", positive); putString("title", title); putString("message", message) }
        }
    }
}
