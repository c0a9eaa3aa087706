/*
 * Shows the share text in a dialog, and on Share opens the system chooser with that text as plain
 * text, logs the attached event if there is one, then tells the listener. Instances come only from
 * build, since the constructor is private, and nothing is shown until show is called.
 */
package co.classplus.app.ui.common.appSharability.dialog

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import co.classplus.app.analytics.events.ActionEventTracker
import co.classplus.app.ui.common.appSharability.ShareListener
import co.classplus.app.ui.common.appSharability.data.AppSharingData
import co.lynde.ukfcw.R

/** Shows the filled share text; "Share" hands it to the system's share sheet and logs the share's event. */
class AppShareDialog private constructor(private val context: Context, private val data: AppSharingData, private val listener: ShareListener) {

    fun show(): AlertDialog = AlertDialog.Builder(context).setMessage(data.shareText)
        .setPositiveButton(R.string.share) { _, _ ->
            context.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, data.shareText), null))
            // The attributes are copied into a new map of the type the tracker takes; a null map
            // becomes an empty one.
            data.cleverTapEvent?.let { event -> ActionEventTracker.log(context, event.eventName, HashMap<String?, Any?>(event.attributes ?: emptyMap())) }
            listener.onShared()
        }
        .setNegativeButton(R.string.cancel, null)
        .show()

    companion object {
        fun build(context: Context, data: AppSharingData, listener: ShareListener) = AppShareDialog(context, data, listener)
    }
}
