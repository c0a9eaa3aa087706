/*
 * Shared helpers for screen tests. openRoute sends a deeplink through AppNavigator, takes the
 * Intent the application then started, and builds and sets up that activity from it. retryDialog
 * waits until an AlertDialog has been shown and returns the newest one, and message() reads that
 * dialog's text.
 */
package app.notify

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.util.AppNavigator
import co.classplus.app.data.model.common.deeplink.DeeplinkModel
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testutil.waitUntil

/** Opens [name] the way the app does, through its AppNavigator route, and starts the screen. */
inline fun <reified A : Activity> openRoute(name: String, one: String? = null, two: String? = null, three: String? = null): A {
    val app = RuntimeEnvironment.getApplication()
    AppNavigator.openDeeplink(app, DeeplinkModel().apply { screen = name; paramOne = one; paramTwo = two; paramThree = three })
    // If the route starts no activity, nextStartedActivity is null, and assigning it to the
    // non-null Intent throws at this line.
    val intent: Intent = shadowOf(app).nextStartedActivity
    return Robolectric.buildActivity(A::class.java, intent).setup().get()
}

/** The failure dialog shown last (BaseActivity.showRetry) and its message. */
fun retryDialog(): AlertDialog {
    // The wait has to come first, because last() on the filtered list throws if no AlertDialog has
    // been shown yet.
    waitUntil { ShadowDialog.getShownDialogs().any { it is AlertDialog } }
    return ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last()
}

/**
 * Returns null when the dialog has no view with the id android.R.id.message.
 */
fun AlertDialog.message(): CharSequence? = findViewById<TextView>(android.R.id.message)?.text
