/*
 * Turns a deeplink into a started screen. A fixed table maps each screen key to a builder that
 * makes the intent and copies the deeplink's three string parameters into the extras that screen
 * reads, parsing numbers where the screen expects them. openDeeplink looks up the builder, adds
 * the optional user role and any flag the context needs, then starts the intent. A separate helper
 * opens a help video's link in whatever app handles it.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.grow.GrowActivity
import app.ui.profile.StudentProfileActivity
import co.classplus.app.data.model.studentprofile.MetaData
import co.classplus.app.data.model.studentprofile.SubTabFilter
import co.classplus.app.data.model.studentprofile.Tab
import app.notify.landing.NotificationsActivity
import app.notify.template.TemplateActivity
import app.ui.recharge.RechargeActivity
import app.course.online.ui.OnlineCourseActivity
import app.course.overview.online.CourseOverviewActivity
import app.ui.dynamiccards.DynamicCardsActivity
import app.ui.videostore.overview.VideoStoreOverviewActivity
import app.videostore.folder.content.FolderContentActivity
import app.batch.select.BatchSelectActivity
import app.chat.conversation.ConversationActivity
import app.chat.participants.ParticipantsActivity
import app.ui.batch.list.BatchListActivity
import co.classplus.app.data.model.common.deeplink.DeeplinkModel
import live.session.ui.LiveSessionActivity
import android.net.Uri
import batch.resources.ui.ResourcesActivity
import co.classplus.app.data.model.jwplayer.HelpVideoData
import co.classplus.app.ui.common.freeresources.studymaterial.newfolder.NewFolderActivity

/**
 * Opens the app's screens from deeplinks: each route names a screen and builds the intent that
 * opens it, putting the deeplink's values in the extras that screen reads.
 */
object AppNavigator {

    /**
     * Hands back the object itself, so callers written against an instance accessor reach the same
     * single navigator.
     */
    val instance: AppNavigator
        get() = this

    /** The role of the user a screen was opened for, when the caller gives one. */
    const val PARAM_USER_TYPE = "PARAM_USER_TYPE"

    /**
     * Keys are the deeplink's screen names, and each builder gets the context and the deeplink.
     * Numeric parameters go through toIntOrNull or toLongOrNull, so a missing or non-numeric value
     * falls back to the default after the elvis instead of throwing. For example, a
     * VIDEO_STORE_COURSE link with paramOne "12" opens course 12, while paramOne "abc" or null
     * gives -1. String parameters are passed as they come, null included, and routes without
     * parameters ignore the deeplink.
     */
    private val routes: Map<String, (Context, DeeplinkModel) -> Intent> = mapOf(
        "STUDENT_PROFILE" to { c, d ->
            Intent(c, StudentProfileActivity::class.java)
                .putExtra(StudentProfileActivity.PARAM_META_DATA, MetaData(d.paramOne?.toIntOrNull() ?: -1, d.paramTwo))
                .putExtra(StudentProfileActivity.PARAM_TAB, Tab(d.paramThree?.toIntOrNull() ?: -1,
                    StudentProfileActivity.ASSIGNMENT_FILTERS.mapTo(ArrayList()) { SubTabFilter(it) }))
        },
        "GROW" to { c, d ->
            Intent(c, GrowActivity::class.java)
                .putExtra(GrowActivity.PARAM_POSTER_CATEGORY_ID, d.paramOne?.toIntOrNull() ?: -1)
                .putExtra(GrowActivity.PARAM_TEMPLATE_CATEGORY, d.paramTwo)
        },
        "LIVE_CLASS" to { c, d -> Intent(c, LiveSessionActivity::class.java)
            .putExtra(LiveSessionActivity.PARAM_SESSION_ID, d.paramOne?.toIntOrNull() ?: 0)
            .putExtra(LiveSessionActivity.PARAM_TITLE, d.paramTwo)
            .putExtra(LiveSessionActivity.PARAM_EXISTING, d.paramThree) },
        "NOTIFICATIONS" to { c, _ -> Intent(c, NotificationsActivity::class.java) },
        "NOTIFICATION_TEMPLATE" to { c, d ->
            Intent(c, TemplateActivity::class.java).putExtra(TemplateActivity.PARAM_TEMPLATE_ID, d.paramOne)
                .putExtra(TemplateActivity.PARAM_RECIPIENT_TYPE, d.paramTwo).putExtra(TemplateActivity.PARAM_SUB_TYPE, d.paramThree)
        },
        "RECHARGE" to { c, _ -> Intent(c, RechargeActivity::class.java) },
        "COURSE_DETAILS" to { c, d ->
            Intent(c, OnlineCourseActivity::class.java).putExtra(OnlineCourseActivity.PARAM_COURSE_ID, d.paramOne?.toIntOrNull() ?: 0)
                .putExtra(OnlineCourseActivity.PARAM_BATCH_CODE, d.paramTwo).putExtra(OnlineCourseActivity.PARAM_AMOUNT, d.paramThree?.toLongOrNull() ?: 0L)
        },
        "COURSE_OVERVIEW" to { c, d ->
            Intent(c, CourseOverviewActivity::class.java).putExtra(CourseOverviewActivity.PARAM_COURSE_ID, d.paramOne?.toIntOrNull() ?: 0)
                .putExtra(CourseOverviewActivity.PARAM_AMOUNT, d.paramTwo?.toLongOrNull() ?: 0L)
        },
        "HOME" to { c, _ -> Intent(c, DynamicCardsActivity::class.java) },
        "VIDEO_STORE_COURSE" to { c, d ->
            Intent(c, VideoStoreOverviewActivity::class.java).putExtra(VideoStoreOverviewActivity.PARAM_COURSE_ID, d.paramOne?.toIntOrNull() ?: -1)
        },
        "FOLDER_CONTENT" to { c, d ->
            Intent(c, FolderContentActivity::class.java)
                .putExtra(FolderContentActivity.PARAM_FOLDER_ID, d.paramOne?.toIntOrNull() ?: -1)
                .putExtra(FolderContentActivity.PARAM_COURSE_ID, d.paramTwo?.toIntOrNull() ?: -1)
                .putExtra(FolderContentActivity.PARAM_IS_FREE_CONTENT, d.paramThree?.toIntOrNull() ?: 0)
        },
        "CHAT_PARTICIPANTS" to { c, d -> Intent(c, ParticipantsActivity::class.java).putExtra(ParticipantsActivity.PARAM_CONVERSATION_ID, d.paramOne) },
        "BATCH_LIST" to { c, _ -> Intent(c, BatchListActivity::class.java) },
        "BATCH_SELECT" to { c, _ -> Intent(c, BatchSelectActivity::class.java) },
        "CHAT_CONVERSATION" to { c, d -> Intent(c, ConversationActivity::class.java).putExtra(ParticipantsActivity.PARAM_CONVERSATION_ID, d.paramOne) },
        "FREE_RESOURCES" to { c, _ -> Intent(c, ResourcesActivity::class.java).putExtra("PARAM_FREE_RESOURCE", true) },
        "BATCH_RESOURCES" to { c, d -> Intent(c, ResourcesActivity::class.java).putExtra("PARAM_BATCH_ID", d.paramOne?.toIntOrNull() ?: -1) },
        "NEW_FOLDER" to { c, d -> Intent(c, NewFolderActivity::class.java).putExtra("PARAM_TYPE", d.paramOne?.toIntOrNull() ?: 2).putExtra("PARAM_PARENT_FOLDER", d.paramTwo?.toIntOrNull() ?: -1).putExtra("PARAM_BATCH_RESOURCE", d.paramThree) },
        "EDIT_FOLDER" to { c, d -> Intent(c, NewFolderActivity::class.java).putExtra("PARAM_TYPE", d.paramOne?.toIntOrNull() ?: 2).putExtra("PARAM_ID", d.paramTwo?.toIntOrNull() ?: -1).putExtra("PARAM_NAME", d.paramThree) },
        "UTIL_LOGIN_REGISTRATION" to { c, d -> Intent(c, login.LoginStandInActivity::class.java).putExtra(login.LoginStandInActivity.PARAM_LEVEL, d.paramOne) },
    )

    /**
     * userType defaults to null, which leaves PARAM_USER_TYPE off the intent entirely.
     */
    fun openDeeplink(context: Context, deeplink: DeeplinkModel?, userType: Int? = null) {
        // A null deeplink, a null screen or a screen with no entry in routes ends the call
        // silently. An unknown link starts nothing and shows no error.
        val route = routes[deeplink?.screen ?: return] ?: return
        // After the early return the deeplink is smart-cast to non-null, so the builder receives
        // it as is.
        val intent = route(context, deeplink)
        if (userType != null) intent.putExtra(PARAM_USER_TYPE, userType)
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity, such as an application context. Without it, startActivity throws.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /** Opens a help video's link. */
    fun openHelpVideo(activity: Activity, helpVideo: HelpVideoData) {
        // A help video with no link does nothing; otherwise the link is parsed and handed to any
        // app that can view it.
        helpVideo.link?.let { activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
    }
}
