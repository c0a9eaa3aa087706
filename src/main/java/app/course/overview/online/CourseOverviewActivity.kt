/*
 * Runs the course purchase and the bundle offer from one screen, with two presenters attached in
 * onCreate and detached in onDestroy. The course purchase is a chain of view callbacks. The buy
 * button asks for a signed payload, showSignedPayload requests the cart summary, showOrderPlaced
 * stores the order id and places the order, and showSignedPayloadForOrder opens checkout and sends
 * verification. The bundle path starts in showBundle, which records the bundled course ids that
 * the bundle button later sends with the coupon; showPurchaseSuccess then pays for and verifies
 * the bundle order. Every outcome is appended as a line to one result TextView, and the
 * payingBundle flag decides which presenter retries a failed call.
 */
package app.course.overview.online

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import co.classplus.app.data.model.bundlerecommendation.BaseBundleModel
import co.classplus.app.data.model.bundlerecommendation.OrderStatusData
import co.classplus.app.data.model.bundlerecommendation.SignedPayloadData
import co.classplus.app.data.model.videostore.overview.CourseCouponsModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel
import co.classplus.app.ui.base.BaseActivity
import co.lynde.ukfcw.R
import payment.PaymentGatewayStandIn
import javax.inject.Inject
import app.course.online.presenter.OnlineOverviewPresenter as CoursePresenter
import app.course.online.presenter.OnlineOverviewView as CourseView

/**
 * The course overview and checkout: it shows the course, its coupons and the stored state, buys the
 * course (cart summary, order, payment, verification) and offers the recommended bundle with its
 * coupons and purchase. Inputs: the course id and price from the extras.
 */
class CourseOverviewActivity : BaseActivity(), CourseView, OnlineOverviewView {

    /**
     * Serves the single-course calls: overview, coupons, cart, order, payment verification and
     * order status.
     */
    @Inject
    lateinit var presenter: CoursePresenter<CourseView>

    /**
     * Serves the bundle calls: the recommended bundle, its coupons, applying a coupon and
     * verifying the bundle payment.
     */
    @Inject
    lateinit var bundlePresenter: OnlineOverviewPresenter<OnlineOverviewView>

    /**
     * Defaults to 0, and amount to 0L, when the extras are missing; both values feed every cart,
     * order and payment call below.
     */
    private var courseId = 0
    private var amount = 0L
    /**
     * Set by showOrderPlaced and showPurchaseSuccess; it stays null until then, so the order
     * status button sends null before any order exists.
     */
    private var orderId: String? = null
    /**
     * Stays empty until showBundle parses the bundle's keys, so pressing the bundle button earlier
     * sends an empty set.
     */
    private var bundledIds = HashSet<Int>()
    /**
     * True once a bundle order is made and false once a course order reaches payment; retry uses
     * it to pick the presenter.
     */
    private var payingBundle = false
    private lateinit var result: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_overview)
        mActivityComponent.inject(this)
        presenter.onAttach(this)
        bundlePresenter.onAttach(this)
        courseId = intent.getIntExtra(PARAM_COURSE_ID, 0)
        amount = intent.getLongExtra(PARAM_AMOUNT, 0L)
        result = findViewById<TextView>(R.id.tv_overview_result)!!
        findViewById<View>(R.id.btn_buy).setOnClickListener { presenter.fetchSignedPayload() }
        findViewById<View>(R.id.btn_buy_bundle).setOnClickListener {
            // The coupon arguments are read when the button is clicked, so whatever the coupon
            // field holds at that moment is sent.
            bundlePresenter.applyCoupon(bundledIds, null, null, amount, coupon(), couponApplied())
        }
        findViewById<View>(R.id.btn_order_status).setOnClickListener { presenter.fetchOrderStatus(orderId) }
        presenter.fetchOverview(courseId, false)
        presenter.fetchCourseCoupons(courseId)
        bundlePresenter.showOverview()
        bundlePresenter.fetchBundleCourse(courseId.toString())
    }

    override fun onDestroy() {
        presenter.onDetach()
        bundlePresenter.onDetach()
        super.onDestroy()
    }

    /**
     * A failed overview load is run again by the course presenter, a failed bundle load by the
     * bundle presenter; a failed payment verification is run again by the presenter of the
     * purchase that failed.
     */
    override fun retry(bundle: Bundle?, tag: String?) {
        // The overview tag is checked first, so it always goes to the course presenter, even while
        // payingBundle is true. A bundle-load failure goes to the bundle presenter even when
        // payingBundle is false.
        if (tag == CoursePresenter.API_GET_OVERVIEW) presenter.retryFailedCall(bundle, tag)
        else if (payingBundle || tag == OnlineOverviewPresenter.FETCH_BUNDLE_COURSE) bundlePresenter.onRetry(bundle, tag) else presenter.retryFailedCall(bundle, tag)
    }

    private fun text(id: Int): String = findViewById<EditText>(id).text.toString().trim()

    /**
     * Blank or whitespace-only input becomes null; for example "  " trims to "" and returns null.
     */
    private fun coupon(): String? = text(R.id.et_coupon).ifEmpty { null }

    /**
     * Follows coupon(): "SAVE10" gives 1 and an empty field gives 0.
     */
    private fun couponApplied(): Int = if (coupon() != null) 1 else 0

    private fun show(line: String) {
        // Appends rather than replaces: "A" and then "B" give "A\nB", with no leading newline
        // before the first line.
        result.text = if (result.text.isEmpty()) line else "${result.text}\n$line"
    }

    override fun showOverview(overViewModel: GetOverviewModel.OverViewModel?, states: GetOverviewModel.States?) {
        show(getString(R.string.course_overview, overViewModel?.name ?: ""))
        states?.let { showOverviewStates(it) }
    }

    override fun showOverviewStates(states: GetOverviewModel.States) {
        // A null or empty name returns here and leaves the state fields as they were.
        if (states.name.isNullOrEmpty()) return
        show(getString(R.string.course_state, states.name))
        // These fields are read back when the course payment is verified, so a stored state
        // prefills what is sent.
        findViewById<EditText>(R.id.et_state_key).setText(states.key)
        findViewById<EditText>(R.id.et_state_name).setText(states.name)
    }

    override fun showCoupons(couponsModel: CourseCouponsModel?) {
        show(getString(R.string.course_coupons_ready))
    }

    override fun showError(message: String?) {
        show(message ?: getString(R.string.something_went_wrong))
    }

    /** The gateway is ready: the cart summary for the course is made next. */
    override fun showSignedPayload(signedPayload: SignedPayloadData) {
        show(getString(R.string.course_payment_ready))
        // An empty or non-numeric installment field becomes null through toIntOrNull; "3" becomes
        // 3.
        presenter.fetchCartSummary(courseId, null, amount, coupon(), couponApplied(), null, text(R.id.et_installment).toIntOrNull())
    }

    /** The cart became an order: the payment order is placed for it. */
    override fun showOrderPlaced(orderId: String?, gatewayOrderId: String?) {
        // Stored before the order is placed, so that verification and the order status button use
        // this id.
        this.orderId = orderId
        show(getString(R.string.course_order, orderId, gatewayOrderId))
        presenter.placeOrder(courseId, null, amount, coupon(), couponApplied(), orderId, null, text(R.id.et_installment).toIntOrNull(), null)
    }

    override fun showSignedPayloadForOrder(signedPayload: SignedPayloadData) {
        // Cleared so that a failed verification of this course payment is retried by the course
        // presenter.
        payingBundle = false
        PaymentGatewayStandIn.checkout(signedPayload.orderId, signedPayload.amount) { paid ->
            if (!paid.paid) show(getString(R.string.course_not_paid))
            else presenter.verifyPayment(orderId ?: signedPayload.orderId ?: "", paid.paymentId ?: "", signedPayload.amount,
                findViewById<CheckBox>(R.id.cb_save_state).isChecked, text(R.id.et_state_name), text(R.id.et_state_key).ifEmpty { null },
                couponApplied(), null, coupon())
        }
    }

    override fun showOrderStatus(data: OrderStatusData?) {
        show(getString(R.string.course_order_status_is, data?.status ?: ""))
    }

    override fun showSubscribeSuccess() {
        show(getString(R.string.course_purchased))
    }

    /** The recommended bundle: its courses are shown and their coupons fetched. */
    override fun showBundle(bundleModel: BaseBundleModel) {
        val courses = bundleModel.data ?: return
        // Keys that are not numbers are dropped: keys "12" and "x" give {12}, while the message
        // still lists every value.
        bundledIds = courses.keys.mapNotNull { it.toIntOrNull() }.toCollection(HashSet())
        show(getString(R.string.course_bundle, courses.values.joinToString(", ")))
        bundlePresenter.fetchCourseCoupons(courseId.toString(), bundledIds)
    }

    override fun showEmptyState() {
        show(getString(R.string.course_no_bundle))
    }

    /** The bundle's order is made: it is paid through the gateway and then verified. */
    override fun showPurchaseSuccess(orderId: String?, status: String) {
        // Set before checkout so that a failed bundle verification is retried by the bundle
        // presenter.
        payingBundle = true
        this.orderId = orderId
        show(getString(R.string.course_bundle_order, orderId, status))
        // Charges the amount read from the extras, and the same amount is sent for verification.
        PaymentGatewayStandIn.checkout(orderId, amount) { paid ->
            if (!paid.paid) show(getString(R.string.course_not_paid))
            else bundlePresenter.verifyPayment(orderId, paid.paymentId ?: "", amount, text(R.id.et_state_name), couponApplied(), null, coupon())
        }
    }

    companion object {
        const val PARAM_COURSE_ID = "PARAM_COURSE_ID"
        const val PARAM_AMOUNT = "PARAM_AMOUNT"
    }
}
