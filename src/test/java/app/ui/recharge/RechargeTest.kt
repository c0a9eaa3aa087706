/*
 * Drives the recharge screen with Robolectric against a backend that serves scripted answers,
 * checking what it fetches on open, what it posts after a checkout and how its retry dialogs
 * behave. Each test calls open, which starts the backend, opens the screen by route and waits for
 * the two initial GET requests to finish. The server it stores is closed after every test. A
 * purchase is paid only when PaymentGatewayStandIn.payNextCheckout is called before the buy click,
 * so the order of those two calls matters.
 */
package app.ui.recharge

import android.content.DialogInterface
import android.widget.EditText
import android.widget.TextView
import app.notify.message
import app.notify.openRoute
import app.notify.retryDialog
import backend.BackendStandIn
import co.lynde.ukfcw.R
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import payment.PaymentGatewayStandIn
import testutil.answer
import testutil.backend
import testutil.waitUntil

@RunWith(RobolectricTestRunner::class)
class RechargeTest {
    /**
     * Nullable so that close can skip a test that never reached open.
     */
    private var server: BackendStandIn? = null
    /**
     * Shared success answers for the two fetches made on open; their credit counts and prices
     * reappear in the texts and totals asserted below.
     */
    private val live = answer("GET", "/live/credits", 200, """{"credits":10,"pricePerCredit":5}""")
    private val sms = answer("GET", "/sms/details", 200, """{"smsDetailsData":{"smsCount":200,"pricePerSms":2}}""")

    @After
    fun close() { server?.close() }

    private fun RechargeActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun open(vararg answers: JsonObject): RechargeActivity {
        server = backend(*answers)
        val screen = openRoute<RechargeActivity>("RECHARGE")
        // Waits for at least two requests, the live and SMS fetches, and for loading to end, so
        // each test starts from a settled screen.
        waitUntil { server!!.requests.size >= 2 && !screen.isLoading() }
        return screen
    }

    private fun RechargeActivity.buy(units: String, button: Int) {
        findViewById<EditText>(R.id.recharge_units).setText(units)
        findViewById<TextView>(button).performClick()
    }

    /**
     * Returns the JSON body of the i-th POST to path, counting from 0 in sending order; it throws
     * if fewer were sent.
     */
    private fun body(path: String, i: Int = 0) = server!!.requestsTo("POST", path)[i].json()

    private fun json(s: String) = JsonParser.parseString(s)

    @Test
    fun opensAndShowsLiveAndSmsCredits() {
        val screen = open(live, sms)
        waitUntil { screen.text(R.id.recharge_live_credits).isNotEmpty() && screen.text(R.id.recharge_sms_credits).isNotEmpty() }
        assertEquals("Live credits: 10 (5 each)", screen.text(R.id.recharge_live_credits))
        assertEquals("SMS credits: 200 (2 each)", screen.text(R.id.recharge_sms_credits))
    }

    @Test
    fun paidRechargesSendTheirBodiesAndShowSuccess() {
        val screen = open(live, sms, answer("POST", "/live/credits/recharge", 200, "{}"), answer("POST", "/sms/recharge", 200, "{}"))
        PaymentGatewayStandIn.payNextCheckout("pay_1")
        // 4 live credits at 5 each give the totalAmount of 20 expected below.
        screen.buy("4", R.id.recharge_live)
        waitUntil { ShadowToast.getTextOfLatestToast() == "Live credits recharged" }
        assertEquals(json("""{"paymentId":"pay_1","totalAmount":20,"credits":4}"""), body("/live/credits/recharge"))

        PaymentGatewayStandIn.payNextCheckout("pay_2")
        // 50 SMS at 2 each give the totalAmount of 100.
        screen.buy("50", R.id.recharge_sms)
        waitUntil { ShadowToast.getTextOfLatestToast() == "SMS credits recharged" }
        assertEquals(json("""{"paymentId":"pay_2","totalAmount":100,"rechargedSMS":50}"""), body("/sms/recharge"))
    }

    @Test
    fun unpaidRechargeSendsNothing() {
        val screen = open(live, sms)
        screen.buy("4", R.id.recharge_live)
        // Without a prior payNextCheckout the checkout is not paid, so this toast appears and no
        // POST may follow.
        assertEquals("The payment was not made", ShadowToast.getTextOfLatestToast())
        screen.buy("4", R.id.recharge_sms)
        // The sleep followed by an always-true wait gives a late POST time to reach the server
        // before the check.
        Thread.sleep(200)
        waitUntil { true }
        assertTrue(server!!.requests.none { it.method == "POST" })
    }

    @Test
    fun failedRechargeShowsErrorAndRetrySendsSameValues() {
        // The failing answer is listed before the working one, and the test relies on them being
        // served in that order.
        val screen = open(live, sms, answer("POST", "/sms/recharge", 500, """{"message":"Gateway down"}"""),
            answer("POST", "/sms/recharge", 200, "{}"))
        PaymentGatewayStandIn.payNextCheckout("pay_3")
        screen.buy("5", R.id.recharge_sms)
        waitUntil { server!!.requestsTo("POST", "/sms/recharge").size == 1 && !screen.isLoading() }
        val dialog = retryDialog()
        assertEquals("Gateway down", dialog.message().toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "SMS credits recharged" }
        // The retry must resend the first body unchanged: 5 SMS at 2 each, a total of 10, with the
        // same payment id.
        assertEquals(body("/sms/recharge", 0), body("/sms/recharge", 1))
        assertEquals(json("""{"paymentId":"pay_3","totalAmount":10,"rechargedSMS":5}"""), body("/sms/recharge", 1))
    }

    @Test
    fun failedFetchShowsErrorAndRetryFetchesAgain() {
        // The failing /sms/details answer is listed before the working one, so the first fetch
        // fails and the retry gets 200 SMS at 2 each.
        val screen = open(live, answer("GET", "/sms/details", 500, """{"message":"No SMS data"}"""), sms)
        val dialog = retryDialog()
        assertEquals("No SMS data", dialog.message().toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { screen.text(R.id.recharge_sms_credits).isNotEmpty() }
        assertEquals("SMS credits: 200 (2 each)", screen.text(R.id.recharge_sms_credits))
        // Two requests to /sms/details show that the retry fetched again rather than reusing the
        // failed result.
        assertEquals(2, server!!.requestsTo("GET", "/sms/details").size)
    }
}
