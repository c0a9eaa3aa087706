package app.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import batch.resources.ui.ResourcesActivity
import co.classplus.app.data.model.common.deeplink.DeeplinkModel
import co.classplus.app.data.model.jwplayer.HelpVideoData
import co.classplus.app.ui.common.freeresources.studymaterial.newfolder.NewFolderActivity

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
        "FREE_RESOURCES" to { c, _ -> Intent(c, ResourcesActivity::class.java).putExtra("PARAM_FREE_RESOURCE", true) },
        "BATCH_RESOURCES" to { c, d -> Intent(c, ResourcesActivity::class.java).putExtra("PARAM_BATCH_ID", d.paramOne?.toIntOrNull() ?: -1) },
        "NEW_FOLDER" to { c, d -> Intent(c, NewFolderActivity::class.java).putExtra("PARAM_TYPE", d.paramOne?.toIntOrNull() ?: 2).putExtra("PARAM_PARENT_FOLDER", d.paramTwo?.toIntOrNull() ?: -1).putExtra("PARAM_BATCH_RESOURCE", d.paramThree) },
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

    /** Opens a help video's link. */
    fun openHelpVideo(activity: Activity, helpVideo: HelpVideoData) {
        helpVideo.link?.let { activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
    }
}
