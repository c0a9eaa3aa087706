/*
 * Offers buttons for a course's admin actions and for its purchase, sends each one to
 * OnlineCoursePresenter, and writes each result as a new line in one text view. Buying runs as a
 * chain across callbacks: Buy fetches a signed payload, showSignedPayload makes a cart,
 * onOrderCreated keeps the order id and makes the payment order, and showCheckoutPayload pays
 * through the gateway and then sends the purchase. Coupon and installment are read from their
 * fields again at each step, so an edit made in between changes the later steps.
 */
package app.course.online.ui

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.course.online.presenter.OnlineCoursePresenter
import app.course.online.presenter.OnlineCourseView
import co.classplus.app.data.model.batch.settings.BatchTabsOrderSettings
import co.classplus.app.data.model.bundlerecommendation.OrderStatusData
import co.classplus.app.data.model.bundlerecommendation.SignedPayloadData
import co.classplus.app.data.model.videostore.overview.ResellPermissionModel
import co.classplus.app.ui.base.BaseActivity
import co.lynde.ukfcw.R
import payment.PaymentGatewayStandIn
import javax.inject.Inject

/**
 * The course screen: publishes, unpublishes, deletes and features a course, saves its shared
 * permissions and active installment, shows its batch tabs and buys it through the payment gateway.
 * It checks for a survey when it opens. Inputs: the course id, batch code and price from the extras.
 */
class OnlineCourseActivity : BaseActivity(), OnlineCourseView {

    @Inject
    lateinit var presenter: OnlineCoursePresenter<OnlineCourseView>

    /**
     * Both fall back to 0 when their extras are absent; amount is sent as the cart and order
     * amount.
     */
    private var courseId = 0
    private var amount = 0L
    /**
     * Set once the cart becomes an order. The order status button reads it, and so does the
     * purchase, which prefers it over the payload's id.
     */
    private var orderId: String? = null
    private lateinit var result: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online_course)
        mActivityComponent.inject(this)
        // Injected before attach, and attached before any click or the survey check can reach the
        // presenter.
        presenter.onAttach(this)
        courseId = intent.getIntExtra(PARAM_COURSE_ID, 0)
        amount = intent.getLongExtra(PARAM_AMOUNT, 0L)
        result = findViewById<TextView>(R.id.tv_course_result)!!
        click(R.id.btn_publish) { presenter.updateCourseStatus(courseId, STATUS_PUBLISHED) }
        click(R.id.btn_unpublish) { presenter.updateCourseStatus(courseId, STATUS_UNPUBLISHED) }
        // Featuring sends STATUS_PUBLISHED, which is 1, as its status.
        click(R.id.btn_feature) { presenter.markFeatured(courseId, STATUS_PUBLISHED) }
        click(R.id.btn_permissions) { presenter.updateSharedPermissions(courseId, permissions()) }
        // A blank or non-numeric installment field sends no request.
        click(R.id.btn_installment) { installmentId()?.let { presenter.updateActiveInstallment(courseId, it) } }
        click(R.id.btn_batch_tabs) { presenter.fetchBatchTabs(courseId) }
        click(R.id.btn_tabs_order) { presenter.fetchBatchTabsOrder(intent.getStringExtra(PARAM_BATCH_CODE) ?: "") }
        click(R.id.btn_order_status) { presenter.fetchOrderStatus(orderId) }
        click(R.id.btn_delete) { presenter.deleteCourse(courseId) }
        click(R.id.btn_buy) { presenter.fetchSignedPayload() }
        // The course id, as text, is the screen parameter of the survey check.
        presenter.checkSurvey(this, courseId.toString())
    }

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

    override fun retry(bundle: Bundle?, tag: String?) {
        presenter.onRetry(bundle, tag)
    }

    private fun click(id: Int, action: () -> Unit) = findViewById<View>(id).setOnClickListener { action() }

    private fun text(id: Int): String = findViewById<EditText>(id).text.toString().trim()

    /**
     * A field that is blank after trimming counts as no coupon, and that null is what sets the
     * isCouponApplied flag to 0.
     */
    private fun coupon(): String? = text(R.id.et_coupon).ifEmpty { null }

    private fun installmentId(): Int? = text(R.id.et_installment).toIntOrNull()

    /** The permissions field, "key=status" pairs split by commas, in the order typed. */
    private fun permissions(): ArrayList<ResellPermissionModel> = text(R.id.et_permissions).split(',')
        .mapNotNull { pair -> pair.split('=').takeIf { it.size == 2 }?.let { ResellPermissionModel(it[0].trim(), it[1].trim().toIntOrNull() ?: 0) } }
        .toCollection(ArrayList())

    private fun show(line: String) {
        // Appends rather than replaces: the first line is set as it is, and later lines follow a
        // newline, so the view keeps a log of this visit.
        result.text = if (result.text.isEmpty()) line else "${result.text}\n$line"
    }

    override fun showPaymentLoading() {
        findViewById<View>(R.id.pb_payment).visibility = View.VISIBLE
    }

    override fun hidePaymentLoading() {
        findViewById<View>(R.id.pb_payment).visibility = View.GONE
    }

    override fun showError(message: String?) {
        show(message ?: getString(R.string.something_went_wrong))
    }

    override fun showDialog(message: String?, buttonText: String) {
        AlertDialog.Builder(this).setMessage(message).setPositiveButton(buttonText, null).show()
    }

    override fun onActionComplete() {
        show(getString(R.string.course_done))
    }

    override fun setOpenModal(isOpenModal: Boolean) {
        show(getString(R.string.course_open_modal, isOpenModal.toString()))
    }

    /** The gateway is ready: the cart for the course is made next. */
    override fun showSignedPayload(payload: SignedPayloadData) {
        show(getString(R.string.course_payment_ready))
        // Sends no redemption code or address. Example: a coupon field of only spaces trims to
        // nothing, so the coupon is null and the flag is 0.
        presenter.createCart(courseId, null, amount, coupon(), if (coupon() != null) 1 else 0, null, installmentId())
    }

    /** The cart became an order: the payment order is made for it. */
    override fun onOrderCreated(orderId: String?, gatewayOrderId: String?) {
        this.orderId = orderId
        show(getString(R.string.course_order, orderId, gatewayOrderId))
        // Passes the order id just received and no installment numbers; the coupon and installment
        // id are read again from their fields.
        presenter.createOrder(courseId, null, amount, coupon(), if (coupon() != null) 1 else 0, orderId, null, installmentId(), null)
    }

    /** Pays through the gateway; only a paid checkout is sent on as the purchase. */
    override fun showCheckoutPayload(payload: SignedPayloadData) {
        // Only the callback's paid flag decides the outcome; an unpaid result just adds a line.
        PaymentGatewayStandIn.checkout(payload.orderId, payload.amount) { paid ->
            if (!paid.paid) {
                show(getString(R.string.course_not_paid))
                return@checkout
            }
            // The order id falls back to the payload's id and then to an empty string, and a
            // missing payment id is sent empty. The checkbox goes as setDefault, and a blank state
            // key is sent as null.
            presenter.purchaseCourse(orderId ?: payload.orderId ?: "", paid.paymentId ?: "", payload.amount,
                findViewById<CheckBox>(R.id.cb_save_state).isChecked, text(R.id.et_state_name), text(R.id.et_state_key).ifEmpty { null },
                if (coupon() != null) 1 else 0, null, coupon(), installmentId())
        }
    }

    override fun showBatchTabsOrder(settings: BatchTabsOrderSettings) {
        show(getString(R.string.course_tabs_order, settings.tabs?.joinToString(", ") ?: ""))
    }

    override fun showBatchTabs(settings: BatchTabsOrderSettings) {
        show(getString(R.string.course_tabs, settings.tabs?.joinToString(", ") ?: ""))
    }

    override fun showOrderStatus(data: OrderStatusData?) {
        // A null result still shows the line, with an empty status.
        show(getString(R.string.course_order_status_is, data?.status ?: ""))
    }

    override fun setActiveInstallmentStatus(isUpdated: Boolean) {
        // A false result shows nothing.
        if (isUpdated) show(getString(R.string.course_installment_updated))
    }

    override fun onSubscribeSuccess() {
        show(getString(R.string.course_purchased))
    }

    override fun onCourseDeleted() {
        // Deleting the course closes the screen, so no line is written.
        finish()
    }

    override fun showSurvey(surveyHash: String?) {
        show(getString(R.string.course_survey, surveyHash))
    }

    companion object {
        const val PARAM_COURSE_ID = "PARAM_COURSE_ID"
        const val PARAM_BATCH_CODE = "PARAM_BATCH_CODE"
        const val PARAM_AMOUNT = "PARAM_AMOUNT"
        /**
         * Sent as the status for publish and for feature; unpublish sends 0.
         */
        const val STATUS_PUBLISHED = 1
        const val STATUS_UNPUBLISHED = 0
    }
}
