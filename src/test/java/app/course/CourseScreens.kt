package app.course

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.robolectric.RuntimeEnvironment
import co.classplus.app.ClassplusApplication
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import testutil.waitUntil

/** Opens [cls] with the course id 12, a price of 500 and the batch code B1 in its extras. */
fun <T : Activity> open(cls: Class<T>): T = Robolectric.buildActivity(cls,
    Intent(RuntimeEnvironment.getApplication(), cls).putExtra("PARAM_COURSE_ID", 12)
        .putExtra("PARAM_AMOUNT", 500L).putExtra("PARAM_BATCH_CODE", "B1")).setup().get()

fun app(): ClassplusApplication = RuntimeEnvironment.getApplication() as ClassplusApplication

fun Activity.type(id: Int, value: String) = findViewById<EditText>(id).setText(value)

fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

/** The alert dialogs shown so far (retry offers and message dialogs, not the progress dialog). */
fun alerts(): List<AlertDialog> = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()

/**
 * Throws when the dialog has no message view.
 */
fun AlertDialog.message(): String = findViewById<TextView>(android.R.id.message)!!.text.toString()

/** Waits for the shown text of [id] to hold [line]. */
fun Activity.waitForText(id: Int, line: String) = waitUntil { findViewById<TextView>(id).text.contains(line) }

/** Waits for a new retry offer after [before] alerts and takes it. */
fun takeRetry(before: Int) {
    // getShownDialogs also keeps dismissed dialogs, so before counts every alert shown in the test
    // so far. After one retry offer and one result message it is 2.
    waitUntil { alerts().size > before }
    alerts().last().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
}
