package app.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.batch.select.BatchSelectActivity
import app.chat.conversation.ConversationActivity
import app.chat.participants.ParticipantsActivity
import app.ui.batch.list.BatchListActivity
import co.classplus.app.data.model.common.deeplink.DeeplinkModel

/**
 * Opens the app's screens from deeplinks: each route names a screen and builds the intent that
 * opens it, putting the deeplink's values in the extras that screen reads.
 */
object AppNavigator {

    val instance: AppNavigator
        get() = this

    /** The role of the user a screen was opened for, when the caller gives one. */
    const val PARAM_USER_TYPE = "PARAM_USER_TYPE"

    private val routes: Map<String, (Context, DeeplinkModel) -> Intent> = mapOf(
        "CHAT_PARTICIPANTS" to { c, d -> Intent(c, ParticipantsActivity::class.java).putExtra(ParticipantsActivity.PARAM_CONVERSATION_ID, d.paramOne) },
        "BATCH_LIST" to { c, _ -> Intent(c, BatchListActivity::class.java) },
        "BATCH_SELECT" to { c, _ -> Intent(c, BatchSelectActivity::class.java) },
        "CHAT_CONVERSATION" to { c, d -> Intent(c, ConversationActivity::class.java).putExtra(ParticipantsActivity.PARAM_CONVERSATION_ID, d.paramOne) },
    )

    /** True when [deeplink] names a screen the app has a route for. */
    fun canOpen(deeplink: DeeplinkModel?): Boolean = deeplink?.screen in routes

    fun openDeeplink(context: Context, deeplink: DeeplinkModel?, userType: Int? = null) {
        val route = routes[deeplink?.screen ?: return] ?: return
        val intent = route(context, deeplink)
        if (userType != null) intent.putExtra(PARAM_USER_TYPE, userType)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
