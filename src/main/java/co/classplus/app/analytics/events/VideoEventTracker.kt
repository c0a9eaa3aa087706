package co.classplus.app.analytics.events

import android.content.Context

/** Logs a video action (its attributes, with "ACTION") as the analytics event "video_action". */
object VideoEventTracker {
    /**
     * This works like ActionEventTracker.track, but under the event name "video_action".
     */
    fun track(attributes: HashMap<String?, Any?>, context: Context) = ActionEventTracker.log(context, "video_action", attributes)
}
