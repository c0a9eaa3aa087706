/*
 * Robolectric tests drive CourseOverviewActivity for course 12 against scripted answers for the
 * overview, the coupon GraphQL query, the bundle list and the purchase endpoints, and read every
 * outcome from one result text view through shown(). Opening the screen sends the overview, coupon
 * and bundle requests. Answers for the same method and path are expected in listed order, so a
 * failing answer followed by a good one scripts a retry. Purchase tests make checkout succeed with
 * payNextCheckout before tapping buy, and then compare the subscribe body of a failed attempt with
 * its retry. The state typed into the fields is stored only while the save box is ticked.
 */
package app.course.overview

import android.widget.TextView
import app.course.alerts
import app.course.message
import app.course.app
import app.course.open
import app.course.takeRetry
import app.course.tap
import app.course.type
import app.course.waitForText
import app.course.overview.online.CourseOverviewActivity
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
import org.robolectric.shadows.ShadowToast
import payment.PaymentGatewayStandIn
import testutil.answer
import testutil.backend
import testutil.waitUntil

@RunWith(RobolectricTestRunner::class)
class CourseOverviewScreenTest {
    /**
     * Nullable so that close() still works for a test that fails before assigning it.
     */
    private var server: backend.BackendStandIn? = null

    @After
    fun close() {
        server?.close()
    }

    private fun json(s: String) = JsonParser.parseString(s)

    /**
     * The whole result text as a string; the tests search it for lines such as "Course: Algebra".
     */
    private fun CourseOverviewActivity.shown() = findViewById<TextView>(R.id.tv_overview_result).text.toString()

    /**
     * Shared answers: an overview named Algebra, a coupon query with no errors, and a bundle list
     * with empty data.
     */
    private val overview = answer("GET", "/courses/12/overview", 200, """{"data":{"name":"Algebra"}}""")
    private val coupons = answer("POST", "/graphql", 200, "{}")
    private val noBundle = answer("GET", "/courses/12/bundles", 200, """{"data":{}}""")
    /**
     * The cart answer here carries status "created" along with order o1 and gateway order gw_1.
     */
    private val payAnswers = arrayOf(
        answer("GET", "/payments/signed-payload", 200, """{"data":{"orderId":"gw_1","amount":500}}"""),
        answer("POST", "/carts", 200, """{"status":"created","data":{"orderId":"o1","gatewayOrderId":"gw_1"}}"""),
        answer("POST", "/orders", 200, """{"data":{"orderId":"gw_1","amount":500}}"""))

    @Test
    fun overviewShowsCourseStoredStateCouponsAndBundle_couponVariablesPutThePrimaryFirst() {
        // The stored state and token are set before opening, so the overview shows "State:
        // Karnataka" and the token appears in the coupon query variables.
        app().component.dataManager().saveSelectedState("KA", "Karnataka")
        app().component.dataManager().setAccessToken("tok")
        val s = backend(overview, coupons, answer("GET", "/courses/12/bundles", 200, """{"data":{"5":"Geometry","7":"Calculus"}}"""))
            .also { server = it }
        val a = open(CourseOverviewActivity::class.java)
        a.waitForText(R.id.tv_overview_result, "Bundle: Geometry, Calculus")
        // Two GraphQL requests are sent, one for the single course and one for the bundle, and
        // each adds "Coupons ready", so splitting on that phrase gives 3 parts.
        waitUntil { s.requestsTo("POST", "/graphql").size == 2 && a.shown().split("Coupons ready").size == 3 }
        assertTrue(a.shown().contains("Course: Algebra") && a.shown().contains("State: Karnataka"))
        // The first overview load asks with forceRefresh false.
        assertEquals("false", s.requestsTo("GET", "/courses/12/overview")[0].query("forceRefresh"))
        // The requests are told apart by courseIds: the single query sends courseId "12", and the
        // bundle query lists the primary course first, followed by the bundle keys, as
        // ["12","5","7"].
        val (single, bundle) = s.requestsTo("POST", "/graphql").map { it.json()["variables"].asJsonObject }
            .partition { !it.has("courseIds") }.let { it.first[0] to it.second[0] }
        assertEquals(json("""{"token":"tok","courseId":"12","primaryCourseId":"12","isBundlingCourse":false}"""), single)
        assertEquals(json("""{"token":"tok","primaryCourseId":"12","isBundlingCourse":true,"courseIds":["12","5","7"]}"""), bundle)
    }

    @Test
    fun overview406ShowsNothingOtherFailuresOfferRetry_couponAndBundleErrorsShowFirstMessage_noKeysShowEmptyState() {
        // Three screens are opened in turn against these answers, covering overview failures of
        // 406 and 500, coupon errors and bundle errors, followed by an empty bundle list.
        server = backend(
            answer("GET", "/courses/12/overview", 406), answer("GET", "/courses/12/overview", 500, """{"message":"Down"}"""),
            answer("POST", "/graphql", 200, """{"errors":[{"message":null}]}"""),
            answer("POST", "/graphql", 200, """{"errors":[{"message":"Coupon expired"},{"message":"second"}]}"""),
            answer("GET", "/courses/12/bundles", 200, """{"data":{"5":"Geometry"}}"""),
            answer("GET", "/courses/12/bundles", 200, """{"errors":[{"message":"No bundles today"}]}"""),
            answer("GET", "/courses/12/bundles", 200, """{"data":{}}"""))
        val first = open(CourseOverviewActivity::class.java)
        // The error text shown is the first message of the errors list, "Coupon expired"; the 406
        // overview leaves neither an alert nor a toast.
        first.waitForText(R.id.tv_overview_result, "Coupon expired")
        waitUntil { server!!.requestsTo("GET", "/courses/12/overview").size == 1 && !first.isLoading() }
        assertTrue(alerts().isEmpty())
        assertNull(ShadowToast.getTextOfLatestToast())

        // On the second open, the 500 overview offers one retry alert, and the bundle errors show
        // their first message.
        val second = open(CourseOverviewActivity::class.java)
        second.waitForText(R.id.tv_overview_result, "No bundles today")
        waitUntil { alerts().size == 1 && ShadowToast.getTextOfLatestToast() == "Coupon expired" }

        // Bundle data with no keys shows the empty-state text.
        open(CourseOverviewActivity::class.java).waitForText(R.id.tv_overview_result, "No bundle for this course")
    }

    @Test
    fun retryAfterAFailedOverviewLoadsIt() {
        // The overview first fails with 502; after the retry it loads, giving two overview
        // requests.
        val s = backend(answer("GET", "/courses/12/overview", 502, """{"message":"Bad gateway"}"""), overview, coupons,
            noBundle).also { server = it }
        val a = open(CourseOverviewActivity::class.java)
        takeRetry(0)
        a.waitForText(R.id.tv_overview_result, "Course: Algebra")
        assertEquals(2, s.requestsTo("GET", "/courses/12/overview").size)
    }

    @Test
    fun retryAfterAFailedBundleLoadsIt() {
        // The bundle list fails once, its alert shows the server message "Down", and the retry
        // loads Geometry.
        server = backend(overview, coupons, answer("GET", "/courses/12/bundles", 500, """{"message":"Down"}"""),
            answer("GET", "/courses/12/bundles", 200, """{"data":{"5":"Geometry"}}"""))
        val a = open(CourseOverviewActivity::class.java)
        takeRetry(0)
        a.waitForText(R.id.tv_overview_result, "Bundle: Geometry")
        assertEquals("Down", alerts()[0].message())
    }

    @Test
    fun failedInstallmentVerificationIsRetriedWithItsInstallment() {
        // verifyPayment is called directly with installment numbers [1,2]; the retried subscribe
        // body must equal the first one.
        val s = backend(overview, coupons, noBundle, answer("POST", "/carts/subscribe", 500),
            answer("POST", "/carts/subscribe", 200, "{}")).also { server = it }
        val a = open(CourseOverviewActivity::class.java)
        a.presenter.verifyPayment("o1", "pay_1", 500, false, "Goa", null, 0, null, null, arrayListOf(1, 2), 3)
        takeRetry(0)
        a.waitForText(R.id.tv_overview_result, "Course purchased")
        val sent = s.requestsTo("POST", "/carts/subscribe").map { it.json() }
        assertEquals(json("[1,2]"), sent[0]["installmentNumbers"])
        assertEquals(sent[0], sent[1])
    }

    @Test
    fun cartSummaryAndOrderBodies_orderPlacedShowsIds_unpaidStops_noDataShowsGenericError_orderStatusShows() {
        // The second /orders answer has null data and serves the second buy, and the order status
        // answer reports PENDING.
        val s = backend(overview, coupons, noBundle, *payAnswers, answer("POST", "/orders", 200, """{"data":null}"""),
            answer("GET", "/orders/status", 200, """{"data":{"status":"PENDING"}}""")).also { server = it }
        val a = open(CourseOverviewActivity::class.java)
        a.type(R.id.et_coupon, "SAVE10")
        a.type(R.id.et_installment, "3")
        // The result lists order o1 and gateway order gw_1 from the cart response; the cart and
        // order bodies carry the coupon and installment 3, and because no checkout was paid no
        // subscribe request is sent.
        a.tap(R.id.btn_buy)
        a.waitForText(R.id.tv_overview_result, "Payment not completed")
        assertTrue(a.shown().contains("Order o1, gateway order gw_1"))
        assertEquals(json("""{"courseList":[12],"currentAmount":500,"couponCode":"SAVE10","isCouponApplied":1,"installmentId":3}"""),
            s.requestsTo("POST", "/carts")[0].json())
        assertEquals(json("""{"courseList":[12],"currentAmount":500,"couponCode":"SAVE10","isCouponApplied":1,"installmentId":3,
            "orderId":"o1","paymentType":"orderId"}"""), s.requestsTo("POST", "/orders")[0].json())
        assertTrue(s.requestsTo("POST", "/carts/subscribe").isEmpty())

        a.tap(R.id.btn_order_status)
        a.waitForText(R.id.tv_overview_result, "Order status: PENDING")
        assertEquals("o1", s.requestsTo("GET", "/orders/status")[0].query("orderId"))
        // The second buy gets order data of null, and the test expects the generic error text.
        a.tap(R.id.btn_buy)
        a.waitForText(R.id.tv_overview_result, "Some error occurred")
    }

    @Test
    fun paidCoursePayment_isVerified_savesStateOnlyWhenAsked_failureRetriedThroughRetryFailedCall() {
        // The subscribe answers are, in order: a failure, its successful retry, and a response
        // whose showMessage "yes" turns messageText into a toast.
        val s = backend(overview, coupons, noBundle, *payAnswers,
            answer("POST", "/carts/subscribe", 500, """{"message":"Verify failed"}"""),
            answer("POST", "/carts/subscribe", 200, "{}"),
            answer("POST", "/carts/subscribe", 200, """{"data":{"showMessage":"yes","messageText":"Under review"}}""")).also { server = it }
        val a = open(CourseOverviewActivity::class.java)
        a.type(R.id.et_state_key, "KA")
        a.type(R.id.et_state_name, "Karnataka")
        a.findViewById<android.widget.CheckBox>(R.id.cb_save_state).isChecked = true
        PaymentGatewayStandIn.payNextCheckout("pay_1")
        a.tap(R.id.btn_buy)
        // The failed verification offers a retry, which resends the same body, and then the result
        // shows "Course purchased".
        takeRetry(0)
        a.waitForText(R.id.tv_overview_result, "Course purchased")
        val sent = s.requestsTo("POST", "/carts/subscribe")
        assertEquals(json("""{"orderId":"o1","paymentTransactionId":"pay_1","totalAmount":500,"state":"Karnataka","isCouponApplied":0}"""),
            sent[0].json())
        assertEquals(sent[0].json(), sent[1].json())
        assertEquals("KA", app().component.dataManager().states.key)

        // With the box unticked, the new state name Goa is not stored, so Karnataka remains saved.
        a.type(R.id.et_state_name, "Goa")
        a.findViewById<android.widget.CheckBox>(R.id.cb_save_state).isChecked = false
        PaymentGatewayStandIn.payNextCheckout("pay_2")
        a.tap(R.id.btn_buy)
        waitUntil { ShadowToast.getTextOfLatestToast() == "Under review" }
        assertEquals("Karnataka", app().component.dataManager().states.name)
    }

    @Test
    fun bundlePurchase_cartHoldsBundledIdsAsNumbers_paidIsVerified_failureRetriedThroughOnRetry() {
        // The bundle cart answer gives order b1 and no gateway order id, and the first subscribe
        // fails.
        val s = backend(overview, coupons, answer("GET", "/courses/12/bundles", 200, """{"data":{"5":"Geometry","7":"Calculus"}}"""),
            answer("POST", "/carts", 200, """{"status":"created","data":{"orderId":"b1"}}"""),
            answer("POST", "/carts/subscribe", 500), answer("POST", "/carts/subscribe", 200, "{}")).also { server = it }
        val a = open(CourseOverviewActivity::class.java)
        a.waitForText(R.id.tv_overview_result, "Bundle: Geometry")
        a.type(R.id.et_coupon, "B20")
        a.type(R.id.et_state_name, "Goa")
        PaymentGatewayStandIn.payNextCheckout("pay_b")
        // The bundle cart lists the bundle keys 5 and 7 as numbers, not course 12, and includes
        // the coupon with isCouponApplied 1.
        a.tap(R.id.btn_buy_bundle)
        takeRetry(0)
        a.waitForText(R.id.tv_overview_result, "Course purchased")
        // The result reports the bundle order id and the cart status.
        assertTrue(a.shown().contains("Bundle order b1: created"))
        assertEquals(json("""{"courseList":[5,7],"currentAmount":500,"couponCode":"B20","isCouponApplied":1}"""), s.requestsTo("POST", "/carts")[0].json())
        val sent = s.requestsTo("POST", "/carts/subscribe").map { it.json() }
        assertEquals(json("""{"orderId":"b1","state":"Goa","paymentTransactionId":"pay_b","totalAmount":500,"isCouponApplied":1,"couponCode":"B20"}"""),
            sent[0])
        // a replay reads a missing redemption id back as ""
        sent[0].addProperty("redemptionId", "")
        assertEquals(sent[0], sent[1])
        // The bundle list is fetched only once, on open; buying the bundle does not fetch it
        // again.
        assertFalse(s.requestsTo("GET", "/courses/12/bundles").size > 1)
    }
}
