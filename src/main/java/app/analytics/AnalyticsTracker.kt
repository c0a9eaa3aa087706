package app.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/** Hands the app's analytics events, with their parameters, to the analytics service. */
object AnalyticsTracker {
    const val ACTION_EVENT = "action"
    /**
     * Key under which sendEvent adds the user id, replacing any USER_ID in the caller's map, on a
     * copy only.
     */
    const val USER_ID = "USER_ID"

    fun trackEvent(name: String, params: HashMap<String, Any>, context: Context) {
        FirebaseAnalytics.getInstance(context).logEvent(name, bundleOf(params))
    }

    /** A user action: the event named [ACTION_EVENT], its "ACTION" parameter saying which. */
    fun trackAction(params: HashMap<String, Any>, context: Context) = trackEvent(ACTION_EVENT, params, context)

    /** A user action about the user [userId]. */
    fun sendEvent(context: Context, params: HashMap<String, Any>, userId: Int) =
        trackAction(HashMap(params).apply { put(USER_ID, userId) }, context)

    /**
     * Every value is stored as its toString() text, so numbers reach the service as strings:
     * USER_ID 42 goes as "42".
     */
    private fun bundleOf(params: Map<String, Any>) = Bundle().apply {
        params.forEach { (key, value) -> putString(key, value.toString()) }
    }
}
