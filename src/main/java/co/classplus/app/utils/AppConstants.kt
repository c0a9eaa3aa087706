package co.classplus.app.utils

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/** Values the app and the backend agree on. */
object AppConstants {

    /** A yes/no flag as the backend and the preferences store it. */
    enum class STATUS(val value: Int) {
        NO(0),
        YES(1)
    }

    /** How the user is signed in. */
    enum class LoggedInMode(val type: Int) {
        MODE_LOGGED_OUT(0),
        MODE_LOGGED_IN(1)
    }

    /** The user's role, as the preferences keep it in the current user type. */
    enum class ROLE_TYPE(val value: Int) {
        STUDENT(1),
        TUTOR(2),
        PARENT(3),
        GUEST(4)
    }

    /** How a list of resources is sorted, as the backend's sortBy takes it. */
    enum class SORT_TYPE(val value: Int) {
        CREATED_AT(1),
        NAME(2),
        TITLE(3)
    }

    /** Writes an app event to the log. */
    fun e(event: String) {
        s.a.a.e(event)
    }

    /** Logs an app event to analytics. */
    fun d(context: Context?, event: String) {
        if (context != null) FirebaseAnalytics.getInstance(context).logEvent(event, Bundle())
    }
}
