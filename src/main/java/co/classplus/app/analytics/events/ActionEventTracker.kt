package co.classplus.app.analytics.events

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/** Logs a user action (its attributes, with "ACTION") as the analytics event "action". */
object ActionEventTracker {
    fun track(map: HashMap<String?, Any?>, context: Context) = log(context, "action", map)

    internal fun log(context: Context, name: String, map: Map<out String?, Any?>) {
        val params = Bundle()
        map.forEach { (k, v) -> if (k != null) params.putString(k, v?.toString()) }
        FirebaseAnalytics.getInstance(context).logEvent(name, params)
    }
}
