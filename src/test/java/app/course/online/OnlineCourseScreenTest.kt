/*
 * Robolectric tests drive OnlineCourseActivity, opened through open() with course 12, price 500
 * and batch B1, against scripted backend answers. They check the survey load, publishing and the
 * admin actions, the cart, order and subscribe purchase chain, and the one-time survey deeplink.
 * Answers for the same method and path are expected to be used one per request in listed order,
 * which lets a test script a failure and then a successful retry. A retry is taken with takeRetry,
 * whose argument is the number of alerts shown so far in the test. Some tests call presenter
 * methods directly to check request bodies.
 */
package app.course.online

import app.course.alerts
import app.course.app
import app.course.message
import app.course.online.ui.OnlineCourseActivity
import app.course.open
import app.course.takeRetry
import app.course.tap
import app.course.type
import app.course.waitForText
import co.classplus.app.ClassplusApplication
import co.lynde.ukfcw.R
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testutil.answer
import testutil.backend
import testutil.waitUntil

@RunWith(RobolectricTestRunner::class)
class OnlineCourseScreenTest {
    /**
     * Nullable so that close() still works for a test that fails before assigning it.
     */
    private var server: backend.BackendStandIn? = null

    @After
    fun close() {
        server?.close()
    }

    /**
     * Bodies are compared as parsed JSON, so key order and spacing in the request do not affect
     * the assertions.
     */
    private fun json(s: String) = JsonParser.parseString(s)

    /**
     * Shared answers for signed payload, cart creation (order o1 with gateway order gw_1) and
     * order creation; purchase tests add their own subscribe or extra order answers after these.
     */
    private val payAnswers = arrayOf(
        answer("GET", "/payments/signed-payload", 200, """{"data":{"orderId":"gw_1","amount":500}}"""),
        answer("POST", "/carts", 200, """{"data":{"orderId":"o1","gatewayOrderId":"gw_1"}}"""),
        answer("POST", "/orders", 200, """{"data":{"orderId":"gw_1","amount":500}}"""))

    @Test
    fun publishShowsMessageAndModalOrCompletes_406IsQuiet_500IsRetriedWithSameValues() {
        // A survey answer of type 0 shows its hash, and the five PATCH answers cover publish with
        // a modal, a plain unpublish, a quiet 406, a 500, and the successful retry of that 500.
        val s = backend(
            answer("GET", "/surveys/hash", 200, """{"data":{"type":0,"surveyHash":"h0"}}"""),
            answer("PATCH", "/courses/status", 200, """{"message":"Published","publishUnpublishModel":{"isOpenModal":true}}"""),
            answer("PATCH", "/courses/status", 200, """{"message":"Unpublished"}"""),
            answer("PATCH", "/courses/status", 406, """{"message":"quiet"}"""),
            answer("PATCH", "/courses/status", 500, """{"message":"Server down"}"""),
            answer("PATCH", "/courses/status", 200, """{"message":"Back"}""")).also { server = it }
        val a = open(OnlineCourseActivity::class.java)
        // Loading the survey on open sends screen COURSE_DETAILS with the course id 12 as
        // screenParam, and the result text then shows "Survey: h0".
        a.waitForText(R.id.tv_course_result, "Survey: h0")
        assertEquals("12", s.requestsTo("GET", "/surveys/hash")[0].query("screenParam"))
        assertEquals("COURSE_DETAILS", s.requestsTo("GET", "/surveys/hash")[0].query("screen"))

        // Publish sends status 1; its response carries isOpenModal true, so the message appears as
        // a toast and the modal flag is shown instead of "Saved".
        a.tap(R.id.btn_publish)
        a.waitForText(R.id.tv_course_result, "Open modal: true")
        assertEquals("Published", ShadowToast.getTextOfLatestToast())
        assertFalse(a.findViewById<android.widget.TextView>(R.id.tv_course_result).text.contains("Saved"))
        assertEquals(json("""{"courseId":12,"status":1}"""), s.requestsTo("PATCH", "/courses/status")[0].json())

        // Unpublish sends status 0, and with no modal flag in the response the result shows
        // "Saved".
        a.tap(R.id.btn_unpublish)
        a.waitForText(R.id.tv_course_result, "Saved")
        assertEquals(0, s.requestsTo("PATCH", "/courses/status")[1].json()["status"].asInt)

        // A 406 answer is expected to end the request without any alert, so there is also no retry
        // offer.
        a.tap(R.id.btn_publish)
        waitUntil { s.requestsTo("PATCH", "/courses/status").size == 3 && !a.isLoading() }
        assertTrue(alerts().isEmpty())

        // A 500 offers a retry alert with the server message; the retried body must equal the
        // failed one, which shows the retry replays the same values.
        a.tap(R.id.btn_publish)
        takeRetry(0)
        assertEquals("Server down", alerts()[0].message())
        waitUntil { s.requestsTo("PATCH", "/courses/status").size == 5 }
        val sent = s.requestsTo("PATCH", "/courses/status")
        assertEquals(sent[3].json(), sent[4].json())
    }

    @Test
    fun adminActionsShowResults_failuresRetryAsRetryRequestRoutesThem() {
        // Each admin endpoint except batch tabs fails once before succeeding, so each of those
        // actions raises exactly one retry alert.
        val s = backend(
            answer("PATCH", "/courses/featured", 500), answer("PATCH", "/courses/featured", 200, """{"message":"Featured now"}"""),
            answer("PUT", "/courses/12/permissions", 500), answer("PUT", "/courses/12/permissions", 200, """{"message":"Shared"}"""),
            answer("PATCH", "/courses/installments/active", 500), answer("PATCH", "/courses/installments/active", 200, "{}"),
            answer("GET", "/courses/12/batch-tabs", 200, """{"tabs":["Videos","Tests"]}"""),
            answer("GET", "/batches/B1/tabs-order", 500), answer("GET", "/batches/B1/tabs-order", 200, """{"tabs":["Chat"]}"""),
            answer("DELETE", "/courses/12", 500), answer("DELETE", "/courses/12", 200, """{"message":"Deleted"}""")).also { server = it }
        val a = open(OnlineCourseActivity::class.java)

        // After retrying, the feature success message appears in a second alert with an "Okay"
        // button, and both requests carry the same body.
        a.tap(R.id.btn_feature)
        takeRetry(0)
        waitUntil { alerts().size == 2 }
        assertEquals("Featured now", alerts()[1].message())
        assertEquals("Okay", alerts()[1].getButton(android.content.DialogInterface.BUTTON_POSITIVE).text)
        val featured = s.requestsTo("PATCH", "/courses/featured")
        assertEquals(featured[0].json(), featured[1].json())
        a.waitForText(R.id.tv_course_result, "Saved")

        // The permissions text is split into key=value pairs, and a repeated key keeps its last
        // value, so "resell=1,edit=1,resell=0" becomes {"resell":0,"edit":1}.
        a.type(R.id.et_permissions, "resell=1,edit=1,resell=0")
        a.tap(R.id.btn_permissions)
        // Two alerts exist so far from the feature step, so takeRetry waits for a third one.
        takeRetry(2)
        waitUntil { ShadowToast.getTextOfLatestToast() == "Shared" }
        val perms = s.requestsTo("PUT", "/courses/12/permissions")
        assertEquals(json("""{"resell":0,"edit":1}"""), perms[0].json())
        assertEquals(perms[0].json(), perms[1].json())

        a.type(R.id.et_installment, "7")
        a.tap(R.id.btn_installment)
        // The first installment body is read before retrying; the typed "7" is sent as the number
        // 7 together with course 12.
        assertEquals(json("""{"courseId":12,"activeInstallmentId":7}"""), waitForFirst(s, "PATCH", "/courses/installments/active"))
        takeRetry(3)
        a.waitForText(R.id.tv_course_result, "Active installment updated")
        val installment = s.requestsTo("PATCH", "/courses/installments/active")
        assertEquals(installment[0].json(), installment[1].json())
        // Batch tabs succeed on the first try, and their names are joined with a comma and a
        // space.
        a.tap(R.id.btn_batch_tabs)
        a.waitForText(R.id.tv_course_result, "Batch tabs: Videos, Tests")

        // Tabs order is requested by the batch code B1 taken from the extras and is retried once
        // before showing "Chat".
        a.tap(R.id.btn_tabs_order)
        takeRetry(4)
        a.waitForText(R.id.tv_course_result, "Batch tabs order: Chat")
        assertEquals(2, s.requestsTo("GET", "/batches/B1/tabs-order").size)

        // A successful delete shows the message as a toast and finishes the activity after one
        // retry.
        a.tap(R.id.btn_delete)
        takeRetry(5)
        waitUntil { a.isFinishing }
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast())
        assertEquals(2, s.requestsTo("DELETE", "/courses/12").size)
    }

    /**
     * Waits until at least one matching request is recorded and returns the first body, so it can
     * be read before a retry adds a second one.
     */
    private fun waitForFirst(s: backend.BackendStandIn, method: String, path: String): com.google.gson.JsonObject {
        waitUntil { s.requestsTo(method, path).isNotEmpty() }
        return s.requestsTo(method, path)[0].json()
    }

    @Test
    fun cartAndOrderBodies_unpaidCheckoutBuysNothing_nullPayloadShowsGenericError() {
        // After the shared answers, a second /orders answer with no data serves the second buy,
        // and the order status answer reports FAILED.
        val s = backend(*payAnswers, answer("POST", "/orders", 200, "{}"),
            answer("GET", "/orders/status", 200, """{"data":{"status":"FAILED"}}""")).also { server = it }
        val a = open(OnlineCourseActivity::class.java)
        // The coupon and installment 3 go into the cart body with isCouponApplied 1, and the order
        // body repeats those fields with orderId o1 and paymentType "orderId"; no checkout was
        // paid, so the flow stops with "Payment not completed" and no subscribe request.
        a.type(R.id.et_coupon, "SAVE10")
        a.type(R.id.et_installment, "3")
        a.tap(R.id.btn_buy)
        a.waitForText(R.id.tv_course_result, "Payment not completed")
        assertEquals(json("""{"courseList":[12],"currentAmount":500,"couponCode":"SAVE10","isCouponApplied":1,"installmentId":3}"""),
            s.requestsTo("POST", "/carts")[0].json())
        assertEquals(json("""{"courseList":[12],"currentAmount":500,"couponCode":"SAVE10","isCouponApplied":1,"installmentId":3,
            "orderId":"o1","paymentType":"orderId"}"""), s.requestsTo("POST", "/orders")[0].json())
        assertTrue(s.requestsTo("POST", "/carts/subscribe").isEmpty())

        // Order status is requested with the order id o1 saved from the cart response.
        a.tap(R.id.btn_order_status)
        a.waitForText(R.id.tv_course_result, "Order status: FAILED")
        assertEquals("o1", s.requestsTo("GET", "/orders/status")[0].query("orderId"))

        // The second buy meets the order answer with no data, and the test expects the generic
        // error text.
        a.tap(R.id.btn_buy)
        a.waitForText(R.id.tv_course_result, "Some error occurred")

        // Called directly: in the first call, with null and -1 among its arguments, the body
        // leaves out deliveryAddressId, installmentId and orderId and still holds an empty
        // installmentNumbers array; the second call passes [1, 2], which appears as
        // installmentNumbers.
        val body = a.presenter.buildCreateOrderParams(false, 4, null, 9, null, 0, "x", -1, null, arrayListOf())
        assertFalse(body.has("deliveryAddressId") || body.has("installmentId") || body.has("orderId"))
        assertEquals(0, body["installmentNumbers"].asJsonArray.size())
        assertEquals(json("[1,2]"), a.presenter.buildCreateOrderParams(true, 4, null, 9, null, 0, "x", 8, 2, arrayListOf(1, 2))["installmentNumbers"])
    }

    @Test
    fun paidPurchase_savesStateOnlyWhenAsked_messageWinsOverSuccess_failureRetriedWithSameValues() {
        // The subscribe answers are, in order: a message response with showMessage "1", a plain
        // success, a 500 failure, and the success of its retry.
        val s = backend(*payAnswers,
            answer("POST", "/carts/subscribe", 200, """{"data":{"showMessage":"1","messageText":"Seat reserved"}}"""),
            answer("POST", "/carts/subscribe", 200, "{}"),
            answer("POST", "/carts/subscribe", 500, """{"message":"Try again"}"""),
            answer("POST", "/carts/subscribe", 200, "{}")).also { server = it }
        val a = open(OnlineCourseActivity::class.java)
        // The state fields and the ticked save box feed the subscribe body, and payNextCheckout
        // makes the next checkout report payment pay_1.
        a.type(R.id.et_state_key, "KA")
        a.type(R.id.et_state_name, "Karnataka")
        a.findViewById<android.widget.CheckBox>(R.id.cb_save_state).isChecked = true
        payment.PaymentGatewayStandIn.payNextCheckout("pay_1")
        a.tap(R.id.btn_buy)
        // The message from the subscribe response is shown as a toast instead of "Course
        // purchased"; with the box ticked, the state key KA is stored.
        waitUntil { ShadowToast.getTextOfLatestToast() == "Seat reserved" }
        assertFalse(a.findViewById<android.widget.TextView>(R.id.tv_course_result).text.contains("Course purchased"))
        assertEquals(json("""{"orderId":"o1","paymentTransactionId":"pay_1","totalAmount":500,"state":"Karnataka","isCouponApplied":0}"""),
            s.requestsTo("POST", "/carts/subscribe")[0].json())
        assertEquals("KA", app().component.dataManager().states.key)

        // With the box unticked, the purchase still succeeds, but the stored state name stays
        // Karnataka.
        a.type(R.id.et_state_key, "GO")
        a.type(R.id.et_state_name, "Goa")
        a.findViewById<android.widget.CheckBox>(R.id.cb_save_state).isChecked = false
        payment.PaymentGatewayStandIn.payNextCheckout("pay_2")
        a.tap(R.id.btn_buy)
        a.waitForText(R.id.tv_course_result, "Course purchased")
        assertEquals("Karnataka", app().component.dataManager().states.name)

        // The third purchase fails, and its retry must send the identical body, including payment
        // pay_3.
        payment.PaymentGatewayStandIn.payNextCheckout("pay_3")
        a.tap(R.id.btn_buy)
        takeRetry(0)
        waitUntil { s.requestsTo("POST", "/carts/subscribe").size == 4 }
        val sent = s.requestsTo("POST", "/carts/subscribe")
        assertEquals("pay_3", sent[3].json()["paymentTransactionId"].asString)
        assertEquals(sent[2].json(), sent[3].json())
    }

    @Test
    fun failedInstallmentPurchaseIsRetriedWithItsInstallment() {
        // purchaseCourse is called directly with installment numbers [1,2]; the retried body must
        // equal the first and keep that list.
        val s = backend(answer("POST", "/carts/subscribe", 500), answer("POST", "/carts/subscribe", 200, "{}")).also { server = it }
        val a = open(OnlineCourseActivity::class.java)
        a.presenter.purchaseCourse("o1", "pay_1", 500, false, "Goa", null, 0, null, null, 3, arrayListOf(1, 2))
        takeRetry(0)
        a.waitForText(R.id.tv_course_result, "Course purchased")
        val sent = s.requestsTo("POST", "/carts/subscribe").map { it.json() }
        assertEquals(json("[1,2]"), sent[0]["installmentNumbers"])
        assertEquals(sent[0], sent[1])
    }

    @Test
    fun surveyDeeplinkOpensOncePerSessionAndNotAgainForTheSameHash() {
        // A survey answer of type 1 carries deeplink hash d1 and a deeplink to the course overview
        // for course 12.
        server = backend(answer("GET", "/surveys/hash", 200,
            """{"data":{"type":1,"deeplinkHash":"d1","deeplink":{"screen":"COURSE_OVERVIEW","paramOne":"12"}}}"""))
        // The application's static shouldOpenSurveyDeeplink flag gates navigation; with it set,
        // the first open starts CourseOverviewActivity, and the hash read back with 3 becomes d1.
        ClassplusApplication.shouldOpenSurveyDeeplink = true
        val first = open(OnlineCourseActivity::class.java)
        waitUntil { shadowOf(first).peekNextStartedActivity() != null }
        assertEquals("app.course.overview.online.CourseOverviewActivity", shadowOf(first).nextStartedActivity.component!!.className)
        assertEquals("d1", app().component.dataManager().getSavedDeeplinkHash(3))

        // In round 1 the flag is already cleared, and in round 2 the flag is set again but d1 is
        // already saved, so neither open may start an activity; each round waits for its own
        // survey request and for the flag to be false.
        for (round in 1..2) {
            if (round == 2) ClassplusApplication.shouldOpenSurveyDeeplink = true
            val again = open(OnlineCourseActivity::class.java)
            waitUntil { server!!.requestsTo("GET", "/surveys/hash").size == round + 1 && !ClassplusApplication.shouldOpenSurveyDeeplink }
            // The short sleep followed by idling the main looper lets any late navigation run
            // before the check that none started.
            Thread.sleep(100)
            shadowOf(android.os.Looper.getMainLooper()).idle()
            assertNull(shadowOf(again).nextStartedActivity)
        }
    }
}
