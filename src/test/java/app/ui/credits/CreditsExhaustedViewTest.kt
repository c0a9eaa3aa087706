/*
 * Tests how bindCreditsExhaustedMessage puts a credits-exhausted message into a TextView. With a
 * recharge CTA, the message and the CTA text are joined by a space, and only the CTA part gets a
 * ClickableSpan that opens RechargeActivity. Without a CTA, a blank message hides the view and a
 * non-blank one is shown as plain text.
 */
package app.ui.credits

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import app.notify.openRoute
import app.notify.template.TemplateActivity
import app.ui.recharge.RechargeActivity
import co.classplus.app.data.model.liveClasses.CreditsExhaustedMessage
import co.lynde.ukfcw.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testutil.answer
import testutil.backend
import testutil.waitUntil

@RunWith(RobolectricTestRunner::class)
class CreditsExhaustedViewTest {

    @Test
    fun messageWithCtaLinksOnlyTheCtaToTheRechargeScreen() {
        // use closes the server when the block ends, including when an assertion fails.
        backend(answer("GET", "/notifications/recipients", 200, """{"recipients":[],"creditsExhaustedMessage":
            {"text":"SMS credits exhausted","rechargeCta":{"text":"Recharge","deeplink":{"screen":"RECHARGE"}}}}""")).use {
            val screen = openRoute<TemplateActivity>("NOTIFICATION_TEMPLATE", "7", "students")
            val view = screen.findViewById<TextView>(R.id.template_credits_message)
            waitUntil { view.visibility == View.VISIBLE }
            assertEquals("SMS credits exhausted Recharge", view.text.toString())
            val text = view.text as Spanned
            val span = text.getSpans(0, text.length, ClickableSpan::class.java).single()
            // "SMS credits exhausted" is 21 characters, and the joining space is at index 21. So
            // the span covers "Recharge" from 22 to 30.
            assertEquals(22 to 30, text.getSpanStart(span) to text.getSpanEnd(span))
            span.onClick(view)
            assertEquals(RechargeActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
        }
    }

    @Test
    fun withoutCtaAnInvalidMessageHidesTheViewAndAValidOneIsShownPlain() {
        val context = RuntimeEnvironment.getApplication()
        val view = TextView(context)
        // A message of a single space counts as empty, so the view is set to GONE.
        view.bindCreditsExhaustedMessage(CreditsExhaustedMessage(" "), context)
        assertEquals(View.GONE, view.visibility)
        view.bindCreditsExhaustedMessage(CreditsExhaustedMessage("Live credits exhausted"), context)
        assertEquals(View.VISIBLE, view.visibility)
        assertEquals("Live credits exhausted", view.text.toString())
        // With no CTA no span is added, so the text is not a Spanned.
        assertFalse(view.text is Spanned)
    }
}
