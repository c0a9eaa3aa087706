/*
 * Sends an attribute map to Firebase Analytics as a named event; track and the batch and video
 * trackers all go through log.
 */
package co.classplus.app.analytics.events

import android.content.Context
import android.os.Bundle
import app.analytics.AnalyticsTracker
import com.google.firebase.analytics.FirebaseAnalytics

/** Logs a user action (its attributes, with "ACTION") as the analytics event "action". */
object ActionEventTracker {
    fun track(attributes: HashMap<String?, Any?>, context: Context) = log(context, AnalyticsTracker.ACTION_EVENT, attributes)

    internal fun log(context: Context, name: String, attributes: Map<out String?, Any?>) {
        val params = Bundle()
        // Null keys are skipped and every value is turned into a string, so 3 is sent as "3".
        attributes.forEach { (k, v) -> if (k != null) params.putString(k, v?.toString()) }
        FirebaseAnalytics.getInstance(context).logEvent(name, params)
    }
}
