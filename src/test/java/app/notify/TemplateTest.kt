/*
 * Tests the notification template screen reached through the NOTIFICATION_TEMPLATE route, with a
 * BackendStandIn server that answers the recipients list and the template form. Each test builds
 * its own server, and close() shuts it after the test. One test checks the recipients, title and
 * message, and checks that the third route argument reaches the form request as subType. The other
 * makes the first form load fail with 500, reads the retry dialog's message, and checks that
 * tapping its positive button requests the form again.
 */
package app.notify

import android.content.DialogInterface
import android.widget.TextView
import app.notify.template.TemplateActivity
import backend.BackendStandIn
import co.lynde.ukfcw.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testutil.answer
import testutil.backend
import testutil.waitUntil

@RunWith(RobolectricTestRunner::class)
class TemplateTest {
    /**
     * Nullable so close() can skip a test that never built a server.
     */
    private var server: BackendStandIn? = null
    private val recipients = answer("GET", "/notifications/recipients", 200,
        """{"recipients":[{"name":"Asha"},{"name":"Ravi"}]}""", mapOf("type" to "students"))
    private val formPath = "/notifications/templates/7/form"

    @After
    fun close() { server?.close() }

    private fun TemplateActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun showsRecipientsOfTypeAndTemplateForm() {
        server = backend(recipients, answer("GET", formPath, 200, """{"videoTemplateFormModel":{"title":"Exam","message":"Exam on Monday"}}"""))
        // The route arguments are template id 7, recipient type "students" and subtype "reminder".
        // They match the 7 in formPath and the type in the recipients answer's query map.
        val screen = openRoute<TemplateActivity>("NOTIFICATION_TEMPLATE", "7", "students", "reminder")
        waitUntil { screen.text(R.id.template_title).isNotEmpty() && screen.text(R.id.template_recipients).isNotEmpty() }
        assertEquals("Recipients (students): Asha, Ravi", screen.text(R.id.template_recipients))
        assertEquals("Exam", screen.text(R.id.template_title))
        assertEquals("Exam on Monday", screen.text(R.id.template_message))
        assertEquals("reminder", server!!.requestsTo("GET", formPath).single().query("subType"))
    }

    @Test
    fun failedFormLoadShowsErrorAndRetryLoadsItAgain() {
        // The test relies on the two form answers being served in the order listed: first the 500,
        // then the 200 with the title.
        server = backend(recipients, answer("GET", formPath, 500, """{"message":"Form failed"}"""),
            answer("GET", formPath, 200, """{"videoTemplateFormModel":{"title":"Exam"}}"""))
        val screen = openRoute<TemplateActivity>("NOTIFICATION_TEMPLATE", "7", "students")
        // Waits on three conditions so the dialog is read only after the failed form request is
        // done, the recipients are shown and loading has stopped.
        waitUntil { server!!.requestsTo("GET", formPath).size == 1 && screen.text(R.id.template_recipients).isNotEmpty() && !screen.isLoading() }
        val dialog = retryDialog()
        assertEquals("Form failed", dialog.message().toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { screen.text(R.id.template_title) == "Exam" }
        // Two form requests: the failed one and the one the retry made.
        assertEquals(2, server!!.requestsTo("GET", formPath).size)
    }
}
