/*
 * Shows an alert with an icon, a title and a message; its positive button reports onConfirm with
 * the dialog's type, so one listener can serve several dialogs told apart by that number. The
 * cancel button is added only when showCancel is true, and cancelable decides whether the dialog
 * can be dismissed without a button, which calls neither listener method.
 */
package co.classplus.app.ui.common.utils.dialogs

import android.content.Context
import androidx.appcompat.app.AlertDialog

/** A yes/no dialog with an icon; its listener hears the answer with the dialog's type. */
class ConfirmDialog(
    private val context: Context, private val type: Int, private val icon: Int, private val title: String, private val message: String,
    private val positive: String, private val listener: DialogListener, private val cancelable: Boolean, private val cancelText: String, private val showCancel: Boolean
) {
    /** Hears the answer. */
    interface DialogListener {
        fun onConfirm(type: Int)
        fun onCancel(type: Int)
    }

    fun show(): AlertDialog = AlertDialog.Builder(context).setIcon(icon).setTitle(title).setMessage(message).setCancelable(cancelable)
        .setPositiveButton(positive) { _, _ -> listener.onConfirm(type) }
        .apply { if (showCancel) setNegativeButton(cancelText) { _, _ -> listener.onCancel(type) } }
        .show()
}
