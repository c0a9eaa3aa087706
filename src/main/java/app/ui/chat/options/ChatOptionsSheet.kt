/*
 * Shows the options in a bottom sheet as a RecyclerView list and acts on the one tapped.
 */
package app.ui.chat.options

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.AppNavigator
import co.classplus.app.data.model.chatV2.BottomSheetOption
import co.classplus.app.data.model.common.deeplink.DeeplinkModel
import com.google.android.material.bottomsheet.BottomSheetDialog

/** The chat options sheet: lists the options and opens the tapped one's deeplink. */
class ChatOptionsSheet(private val host: Context, options: ArrayList<BottomSheetOption>) :
    BottomSheetDialog(host), BottomSheetOptionsAdapter.OptionClickListener {

    init {
        setContentView(RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = BottomSheetOptionsAdapter(options, this@ChatOptionsSheet)
        })
    }

    /**
     * Dismisses first, then opens the deeplink with the host Context passed in rather than the
     * dialog's own context.
     */
    override fun onOptionSelected(deeplink: DeeplinkModel) {
        dismiss()
        AppNavigator.openDeeplink(host, deeplink)
    }
}
