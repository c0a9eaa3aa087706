package co.classplus.app.analytics.events

import android.content.Context

/** Logs a batch event (the batch's attributes) as the analytics event "batch_event". */
object BatchEventTracker {
    /**
     * This goes through ActionEventTracker.log, so each value is sent as text.
     */
    fun logEvent(context: Context, attrs: HashMap<String, Any>) = ActionEventTracker.log(context, "batch_event", attrs)
}
