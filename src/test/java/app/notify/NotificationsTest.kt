/*
 * Tests NotificationsActivity, opened through the NOTIFICATIONS route, against a local backend.
 * Landing data fills a LinearLayout with one row per notification, and each row's delete button
 * sends DELETE for that notification's id. A 406 answer removes the row and shows the app's own
 * notification_missing text. A 500 keeps the row and shows a retry dialog that repeats the same
 * delete. The backend is held in a field so the @After hook closes it even when a test fails.
 */
package app.notify

import android.content.DialogInterface
import android.widget.TextView
import app.notify.landing.NotificationsActivity
import backend.BackendStandIn
import co.lynde.ukfcw.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import testutil.answer
import testutil.backend
import testutil.waitUntil

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    /**
     * Null until open runs; close skips it if no backend was started.
     */
    private var server: BackendStandIn? = null
    private val landing = answer("GET", "/notifications/landing", 200,
        """{"data":{"notifications":[{"id":5,"title":"Fee due"},{"id":6,"title":"Holiday"}]}}""")

    @After
    fun close() { server?.close() }

    /**
     * Starts the backend before opening the screen, so the landing request has its answers. Then
     * it waits until that request arrives, so each test begins with loading under way.
     */
    private fun open(vararg answers: com.google.gson.JsonObject): NotificationsActivity {
        server = backend(*answers)
        val screen = openRoute<NotificationsActivity>("NOTIFICATIONS")
        waitUntil { server!!.requestsTo("GET", "/notifications/landing").isNotEmpty() }
        return screen
    }

    /**
     * Rows are the direct children of notifications_list, so the child count is the row count.
     */
    private fun rows(s: NotificationsActivity) = s.findViewById<android.widget.LinearLayout>(R.id.notifications_list).childCount

    private fun titles(s: NotificationsActivity) = (0 until rows(s)).map {
        s.findViewById<android.widget.LinearLayout>(R.id.notifications_list).getChildAt(it).findViewById<TextView>(R.id.notification_title).text.toString()
    }

    private fun delete(s: NotificationsActivity, index: Int) =
        s.findViewById<android.widget.LinearLayout>(R.id.notifications_list).getChildAt(index).findViewById<android.view.View>(R.id.notification_delete).performClick()

    @Test
    fun opensAndShowsLandingData() {
        val screen = open(landing)
        waitUntil { rows(screen) == 2 }
        assertEquals(listOf("Fee due", "Holiday"), titles(screen))
        assertFalse(screen.isLoading())
    }

    @Test
    fun noDataShowsNothing() {
        // A landing answer without data must end loading and leave no rows.
        val screen = open(answer("GET", "/notifications/landing", 200, "{}"))
        waitUntil { !screen.isLoading() }
        assertEquals(0, rows(screen))
    }

    @Test
    fun deleteSendsIdAndRemovesRow() {
        val screen = open(landing, answer("DELETE", "/notifications/5", 200, """{"message":"Deleted"}"""))
        waitUntil { rows(screen) == 2 }
        // Row 0 is notification 5, Fee due.
        delete(screen, 0)
        waitUntil { rows(screen) == 1 }
        // Exactly one DELETE for id 5 was sent.
        assertEquals(1, server!!.requestsTo("DELETE", "/notifications/5").size)
        assertEquals(listOf("Holiday"), titles(screen))
    }

    @Test
    fun deleteOfMissingNotificationSaysItIsGone() {
        val screen = open(landing, answer("DELETE", "/notifications/6", 406, """{"message":"Not found"}"""))
        waitUntil { rows(screen) == 2 }
        // Row 1 is id 6, which the backend answers with 406.
        delete(screen, 1)
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        // The toast shows the app's notification_missing string, not the server's message, and the
        // row is removed as if the delete had succeeded.
        assertEquals(screen.getString(R.string.notification_missing), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Fee due"), titles(screen))
    }

    @Test
    fun failedDeleteShowsErrorAndRetryRepeatsSameDelete() {
        // Two answers on one route, expected in order: the first delete fails with 500, and the
        // retry succeeds.
        val screen = open(landing, answer("DELETE", "/notifications/5", 500, """{"message":"Server down"}"""),
            answer("DELETE", "/notifications/5", 200, """{"message":"Deleted"}"""))
        waitUntil { rows(screen) == 2 }
        delete(screen, 0)
        // Waits for the request and for loading to end, so the dialog exists before it is read.
        waitUntil { server!!.requestsTo("DELETE", "/notifications/5").size == 1 && !screen.isLoading() }
        val dialog = retryDialog()
        // The dialog shows the server's message, and the row stays until a delete succeeds.
        assertEquals("Server down", dialog.message().toString())
        assertEquals(2, rows(screen))
        // The positive button repeats DELETE for id 5. It gets the second answer, so the row goes.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { rows(screen) == 1 }
        assertEquals(2, server!!.requestsTo("DELETE", "/notifications/5").size)
        assertEquals(listOf("Holiday"), titles(screen))
    }
}
