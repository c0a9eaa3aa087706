/*
 * Drives the online course overview screen: it loads the course overview, the price and
 * claimed-coupon data, a signed payload, a cart summary, an order and its status, and it verifies
 * a payment. Each request is built as a Gson JsonObject and sent through DataManager with the
 * access token. It runs on the io scheduler, is observed on the ui scheduler, and its Disposable
 * is added to compositeDisposable. Results go to private handlers that return early when no view
 * is attached, hide the loading state, then pass data or an error to OnlineOverviewView. Overview
 * and payment-verification failures are saved in a Bundle under an API_* tag, so retryFailedCall
 * can rebuild the same request.
 */
package app.course.online.presenter

import android.os.Bundle
import app.data.DataManager
import app.util.rx.SchedulerProvider
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.bundlerecommendation.CartResponseModel
import co.classplus.app.data.model.bundlerecommendation.OrderStatusResponse
import co.classplus.app.data.model.bundlerecommendation.SignedPayloadResponse
import co.classplus.app.data.model.videostore.overview.CourseCouponsModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel
import co.classplus.app.data.model.videostore.overview.SubscribeCartResponseModel
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BasePresenter
import co.lynde.ukfcw.R
import app.util.ViewUtils
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * V is bounded by OnlineOverviewView, so every handler can call its show methods through mvpView.
 * dataManager, schedulerProvider and compositeDisposable reach BasePresenter through the injected
 * constructor.
 */
class OnlineOverviewPresenter<V : OnlineOverviewView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable),
    OverviewPresenterContract<V> {

    // GraphQL query for course price and claimed coupons, followed by a JS mapper block
    var courseOverviewQuery = """
        query (${'$'}token: String!, ${'$'}courseId:String!, ${'$'}primaryCourseId: String, ${'$'}isBundlingCourse: Boolean) {
         withAuth(token:${'$'}token) {
        user {
          coursePrice(courseIds: [${'$'}courseId], primaryCourseId: ${'$'}primaryCourseId, isBundlingCourse: ${'$'}isBundlingCourse){
           id
           handlingFactor
           ifFeeHandledByTutor
           redeemableAmount
           discount
           price
           name
          }
          student{
             hashCoupons : coupons(limit:1,offset: 0){
               id
              }
           }
          redeems(courseIds: [${'$'}courseId], state: CLAIMED){ 
            id
           coupon{
             id
             code
             name
             amount
             discountType
             couponType
             maxAmount
             totalLimit
             userLimit
             startDateTime
             endDateTime
             courseIds
              totalRedeem: redeemCount(notInState: REVERSED,isTotalCount: true)
              redeemCount(notInState: REVERSED,isTotalCount: false)
             isApplicableToAllCourses
            }
           }
         }}}
        mapper<safejs-  
        const hashCoupon = data.withAuth.user.student.hashCoupons.length > 0;
        const coupon = data.withAuth.user.redeems && data.withAuth.user.redeems.length ? [data.withAuth.user.redeems[0].coupon] : null;
        const redeemId = data.withAuth.user.redeems && data.withAuth.user.redeems.length ? data.withAuth.user.redeems[0].id : null;
        data = courseOverview(coupon, data.withAuth.user.coursePrice, 0, true, hashCoupon);
        if (redeemId) {
        data.label.redeemId = redeemId ;
        data.coupons[0].coupon.redeemId = redeemId }
        -js>
        """.trimIndent() + "\n"

    /**
     * Result of fetchSignedPayload. A response with null data only hides loading; the view gets
     * nothing else.
     */
    private fun onSignedPayloadSuccess(response: SignedPayloadResponse) {
        if (!isViewAttached) return
        mvpView.hideLoading()
        response.data?.let {
            mvpView.showSignedPayload(it)
        }
    }

    /**
     * The server message is passed only when the failure is a RetrofitException. Any other
     * throwable reaches showError as null.
     */
    private fun onSignedPayloadError(throwable: Throwable) {
        if (!isViewAttached) return
        mvpView.hideLoading()
        mvpView.showError((throwable as? RetrofitException)?.errorMessage)
    }

    /**
     * Result of placeOrder. Unlike onSignedPayloadSuccess, null data counts as a failure and is
     * reported with the generic some_error string.
     */
    private fun onPlaceOrderSuccess(response: SignedPayloadResponse) {
        if (!isViewAttached) return
        mvpView.hideLoading()
        val signedPayload = response.data
        if (signedPayload == null) {
            mvpView.showError(mvpView.context.getString(R.string.some_error))
            return
        }
        mvpView.showSignedPayloadForOrder(signedPayload)
    }

    /**
     * Builds no retry bundle, so retryFailedCall cannot re-send a failed order.
     */
    private fun onPlaceOrderError(throwable: Throwable) {
        if (!isViewAttached) return
        mvpView.hideLoading()
        mvpView.showError((throwable as? RetrofitException)?.errorMessage)
    }

    /**
     * states is read from dataManager, not from the response, and is handed to the view together
     * with the overview.
     */
    private fun onOverviewSuccess(getOverviewModel: GetOverviewModel) {
        if (!isViewAttached) return
        mvpView.hideLoading()
        mvpView.showOverview(getOverviewModel.overviewModel, dataManager.states)
    }

    /**
     * courseId is carried in so that a retry can fetch the same course.
     */
    private fun onOverviewError(courseId: Int, throwable: Throwable) {
        if (!isViewAttached) return
        mvpView.hideLoading()
        val error = throwable as? RetrofitException
        // A 406 status ends here once loading is hidden: no error is shown and no retry bundle is
        // made.
        if (error != null && error.statusCode == 406) {
            return
        }
        // Any other failure stores the course id in a bundle, including a non-Retrofit throwable
        // (where error is null). retryFailedCall with API_GET_OVERVIEW then calls
        // fetchOverview(courseId, false).
        val bundle = Bundle().apply {
            putInt(PARAM_COURSE_ID, courseId)
        }
        handleError(error, bundle, API_GET_OVERVIEW)
    }

    /**
     * Cart failures are reported through showMessage rather than showError.
     */
    private fun onCartError(throwable: Throwable) {
        if (!isViewAttached) return
        mvpView.hideLoading()
        mvpView.showMessage((throwable as? RetrofitException)?.errorMessage)
    }

    /**
     * Hands the order id and gateway order id from the cart summary response to the view.
     */
    private fun onCartSuccess(response: CartResponseModel) {
        if (!isViewAttached) return
        mvpView.hideLoading()
        mvpView.showOrderPlaced(response.data.orderId, response.data.gatewayOrderId)
    }

    private fun onOrderStatusSuccess(response: OrderStatusResponse) {
        if (!isViewAttached) return
        mvpView.hideLoading()
        mvpView.showOrderStatus(response.data)
    }

    /**
     * handleError gets no bundle and no tag, so retryFailedCall has nothing to rebuild for this
     * call.
     */
    private fun onOrderStatusError(throwable: Throwable) {
        if (!isViewAttached) return
        mvpView.hideLoading()
        handleError(throwable as? RetrofitException, null, null)
    }

    /**
     * response is nullable. A null response skips the error branch and goes to showCoupons as
     * null.
     */
    private fun onCouponsSuccess(response: CourseCouponsModel?) {
        if (!isViewAttached) return
        mvpView.hideLoading()
        // Only the first GraphQL error is read. A null message becomes the text "null", and that
        // text in any letter case is suppressed. For example, "Coupon expired" is shown, while a
        // null message shows nothing. In both cases showCoupons is skipped.
        if (response != null && response.errors != null) {
            val message = response.errors!![0].message ?: "null"
            if (!message.equals("null", ignoreCase = true)) {
                mvpView.showMessage(message)
            }
        } else {
            mvpView.showCoupons(response)
        }
    }

    /**
     * The throwable is dropped and there is no retry path. A generic something_went_wrong toast is
     * shown, with the text read from the application instance rather than the view.
     */
    private fun onCouponsError(throwable: Throwable) {
        if (!isViewAttached) return
        mvpView.hideLoading()
        mvpView.showToast(ClassplusApplication.instance.getString(R.string.something_went_wrong))
    }

    /**
     * Called by verifyPayment with the caller's setDefault and state values captured in its
     * lambda.
     */
    private fun onSubscribeCartSuccess(
        setDefault: Boolean,
        selectedStateKey: String?,
        selectedStateName: String,
        response: SubscribeCartResponseModel
    ) {
        if (!isViewAttached) return
        mvpView.hideLoading()

        // The selected state is saved only when setDefault is true, and only after verification
        // succeeds.
        if (setDefault) {
            dataManager.saveSelectedState(selectedStateKey, selectedStateName)
        }

        // cartDataModel may be null. Its showMessage field picks the branch, but the text shown
        // comes from messageText.
        val cartDataModel = response.subscribeCartDataModel
        if (ViewUtils.isNotNullOrEmpty(cartDataModel?.showMessage)) {
            mvpView.showMessage(cartDataModel?.messageText)
        } else {
            mvpView.showSubscribeSuccess()
        }
    }

    /**
     * Receives every verifyPayment argument plus the throwable, so the failed verification can be
     * retried with identical inputs.
     */
    private fun onPurchaseError(
        orderId: String,
        razorpayTransactionId: String,
        amount: Long,
        setDefault: Boolean,
        selectedStateName: String,
        selectedStateKey: String?,
        isCouponApplied: Int,
        redemptionId: String?,
        couponCode: String?,
        installmentNumbers: ArrayList<Int>?,
        installmentId: Int?,
        throwable: Throwable
    ) {
        if (!isViewAttached) return
        mvpView.hideLoading()
        // Every verifyPayment argument is kept here, so retryFailedCall can rebuild the request
        // under API_PURCHASE_COURSE.
        val bundle = Bundle().apply {
            putString(PARAM_ORDER_ID, orderId)
            putString(PARAM_TRANSACTION_ID, razorpayTransactionId)
            putLong(PARAM_AMOUNT, amount)
            putBoolean(PARAM_SET_DEF, setDefault)
            putString(PARAM_SELECTED_STATE_NAME, selectedStateName)
            putString(PARAM_SELECTED_STATE_KEY, selectedStateKey)
            putInt(PARAM_IS_COUPON_APPLIED, isCouponApplied)
            putString(PARAM_REDEMPTION_ID, redemptionId)
            putString(PARAM_COUPON_CODE, couponCode)
            putIntegerArrayList(PARAM_INSTALLMENT_NUMBERS, installmentNumbers)
            // putSerializable accepts the nullable Int, and retryFailedCall reads it back with a
            // cast to Int?.
            putSerializable(PARAM_INSTALLMENT_ID, installmentId)
        }
        handleError(throwable as? RetrofitException, bundle, API_PURCHASE_COURSE)
    }

    /**
     * Sends courseOverviewQuery with this course's variables as a GraphQL body. The result reaches
     * onCouponsSuccess or onCouponsError.
     */
    override fun fetchCourseCoupons(courseId: Int) {
        if (!isViewAttached) return
        mvpView.showLoading()
        compositeDisposable.add(
            dataManager.getCoupons(buildCouponQuery(courseId))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { response -> onCouponsSuccess(response) },
                    { throwable -> onCouponsError(throwable) }
                )
        )
    }

    /**
     * Request body shared by placeOrder (isRetry true) and fetchCartSummary (isRetry false).
     */
    fun buildPlaceOrderParams(
        isRetry: Boolean,
        courseId: Int,
        redemptionId: String?,
        amount: Long?,
        couponCode: String?,
        isCouponApplied: Int,
        orderId: String?,
        deliveryAddressId: Int?,
        installmentId: Int?,
        installmentNumbers: ArrayList<Int>?
    ): JsonObject {
        return JsonObject().apply {
            add("courseList", buildCourseList(courseId))
            // redemptionId, currentAmount and couponCode are always added. Gson's addProperty
            // stores a null value as JSON null, so these keys are present even when unset.
            addProperty("redemptionId", redemptionId)
            addProperty("currentAmount", amount)
            addProperty("couponCode", couponCode)
            addProperty("isCouponApplied", isCouponApplied)
            // deliveryAddressId and installmentId are added only when ViewUtils.isNotNull accepts
            // them; otherwise the key is absent.
            if (ViewUtils.isNotNull(deliveryAddressId)) {
                addProperty("deliveryAddressId", deliveryAddressId)
            }
            if (ViewUtils.isNotNull(installmentId)) {
                addProperty("installmentId", installmentId)
            }
            // Numbers are copied in list order. An empty list gives an empty array, while null
            // leaves the key out.
            if (installmentNumbers != null) {
                add("installmentNumbers", JsonArray().also {
                    installmentNumbers.forEach { number -> it.add(number) }
                })
            }
            // Only the order path sets isRetry; it adds orderId and paymentType "orderId".
            // Example: fetchCartSummary for course 42 with isCouponApplied 0 gives courseList
            // [42], isCouponApplied 0 and no orderId key.
            if (isRetry) {
                addProperty("orderId", orderId)
                addProperty("paymentType", "orderId")
            }
        }
    }

    /**
     * Wraps the single course id in a one-element array, e.g. 42 becomes [42].
     */
    fun buildCourseList(courseId: Int): JsonArray {
        return JsonArray().apply { add(courseId) }
    }

    /**
     * GraphQL request shape: the query text under "query" and its variable object under
     * "variables".
     */
    fun buildCouponQuery(courseId: Int): JsonObject {
        return JsonObject().apply {
            addProperty("query", courseOverviewQuery)
            add("variables", buildCouponVariables(courseId))
        }
    }

    /**
     * The same id fills both courseId and primaryCourseId as strings, matching the String
     * variables declared in courseOverviewQuery; e.g. 42 becomes "42". isBundlingCourse is fixed
     * to false.
     */
    fun buildCouponVariables(courseId: Int): JsonObject {
        return JsonObject().apply {
            addProperty("token", dataManager.accessToken)
            addProperty("courseId", courseId.toString())
            addProperty("primaryCourseId", courseId.toString())
            addProperty("isBundlingCourse", false)
        }
    }

    /**
     * The result goes to onSignedPayloadSuccess, which calls showSignedPayload and not the order
     * variant.
     */
    override fun fetchSignedPayload() {
        if (!isViewAttached) return
        mvpView.showLoading()
        compositeDisposable.add(
            dataManager.getSignedPayload(dataManager.accessToken)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { response -> onSignedPayloadSuccess(response) },
                    { throwable -> onSignedPayloadError(throwable) }
                )
        )
    }

    fun buildVerifyParams(
        orderId: String,
        razorpayTransactionId: String,
        amount: Long,
        state: String,
        isCouponApplied: Int,
        redemptionId: String?,
        couponCode: String?,
        installmentNumbers: ArrayList<Int>?,
        installmentId: Int?
    ): JsonObject {
        return JsonObject().apply {
            addProperty("orderId", orderId)
            addProperty("paymentTransactionId", razorpayTransactionId)
            addProperty("totalAmount", amount)
            // state carries whatever the caller passes; verifyPayment passes selectedStateName
            // here, not the state key.
            addProperty("state", state)
            addProperty("isCouponApplied", isCouponApplied)
            addProperty("redemptionId", redemptionId)
            addProperty("couponCode", couponCode)
            // The installment fields are sent only as a pair. If either installmentId or
            // installmentNumbers is null, both are left out.
            if (installmentId != null && installmentNumbers != null) {
                addProperty("installmentId", installmentId)
                add("installmentNumbers", JsonArray().also {
                    installmentNumbers.forEach { number -> it.add(number) }
                })
            }
        }
    }

    /**
     * Always builds the body with isRetry true, so orderId and paymentType are sent even when
     * orderId is null.
     */
    override fun placeOrder(
        courseId: Int,
        redemptionId: String?,
        amount: Long?,
        couponCode: String?,
        isCouponApplied: Int,
        orderId: String?,
        deliveryAddressId: Int?,
        installmentId: Int?,
        installmentNumbers: ArrayList<Int>?
    ) {
        if (!isViewAttached) return
        mvpView.showLoading()
        val params = buildPlaceOrderParams(
            true,
            courseId, redemptionId, amount, couponCode, isCouponApplied, orderId, deliveryAddressId,
            installmentId, installmentNumbers
        )
        compositeDisposable.add(
            dataManager.placeOrder(dataManager.accessToken, params)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { response -> onPlaceOrderSuccess(response) },
                    { throwable -> onPlaceOrderError(throwable) }
                )
        )
    }

    /**
     * The lambdas capture every argument, so the success handler can save the chosen state and the
     * error handler can build a full retry bundle.
     */
    override fun verifyPayment(
        orderId: String,
        razorpayTransactionId: String,
        amount: Long,
        setDefault: Boolean,
        selectedStateName: String,
        selectedStateKey: String?,
        isCouponApplied: Int,
        redemptionId: String?,
        couponCode: String?,
        installmentNumbers: ArrayList<Int>?,
        installmentId: Int?
    ) {
        mvpView.showLoading()
        val params = buildVerifyParams(
            orderId,
            razorpayTransactionId,
            amount,
            selectedStateName,
            isCouponApplied,
            redemptionId,
            couponCode,
            installmentNumbers,
            installmentId
        )
        compositeDisposable.add(
            dataManager.verifyPayment(dataManager.accessToken, params)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { response ->
                        onSubscribeCartSuccess(
                            setDefault,
                            selectedStateKey,
                            selectedStateName,
                            response
                        )
                    },
                    { throwable ->
                        onPurchaseError(
                            orderId,
                            razorpayTransactionId,
                            amount,
                            setDefault,
                            selectedStateName,
                            selectedStateKey,
                            isCouponApplied,
                            redemptionId,
                            couponCode,
                            installmentNumbers,
                            installmentId,
                            throwable
                        )
                    }
                )
        )
    }

    /**
     * Same body as placeOrder but with isRetry false, no orderId and no installmentNumbers.
     * Success passes the created order ids to the view through onCartSuccess.
     */
    override fun fetchCartSummary(
        courseId: Int,
        redemptionId: String?,
        amount: Long?,
        couponCode: String?,
        isCouponApplied: Int,
        deliveryAddressId: Int?,
        installmentId: Int?
    ) {
        if (!isViewAttached) return
        mvpView.showLoading()
        val params = buildPlaceOrderParams(
            false,
            courseId, redemptionId, amount, couponCode, isCouponApplied, null, deliveryAddressId,
            installmentId, null
        )
        compositeDisposable.add(
            dataManager.getCartSummary(dataManager.accessToken, params)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { response -> onCartSuccess(response) },
                    { throwable -> onCartError(throwable) }
                )
        )
    }

    /**
     * orderId may be null and is passed on unchanged. Failures go through onOrderStatusError,
     * which keeps no retry data.
     */
    override fun fetchOrderStatus(orderId: String?) {
        if (!isViewAttached) return
        mvpView.showLoading()
        compositeDisposable.add(
            dataManager.getOrderStatus(dataManager.accessToken, orderId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { response -> onOrderStatusSuccess(response) },
                    { throwable -> onOrderStatusError(throwable) }
                )
        )
    }

    /**
     * Any other tag, or a null bundle, does nothing.
     */
    override fun retryFailedCall(bundle: Bundle?, tag: String?) {
        if (API_PURCHASE_COURSE == tag && bundle != null) {
            // Missing strings fall back to "" for orderId, transactionId and stateName, because
            // verifyPayment needs them non-null. A missing long or int reads as 0 and a missing
            // boolean as false.
            val orderId = bundle.getString(PARAM_ORDER_ID, "")
            val transactionId = bundle.getString(PARAM_TRANSACTION_ID, "")
            val amount = bundle.getLong(PARAM_AMOUNT)
            val setDefault = bundle.getBoolean(PARAM_SET_DEF)
            val stateName = bundle.getString(PARAM_SELECTED_STATE_NAME, "")
            val stateKey = bundle.getString(PARAM_SELECTED_STATE_KEY)
            val couponApplied = bundle.getInt(PARAM_IS_COUPON_APPLIED)
            val redemptionId = bundle.getString(PARAM_REDEMPTION_ID)
            val couponCode = bundle.getString(PARAM_COUPON_CODE)
            verifyPayment(
                orderId,
                transactionId,
                amount,
                setDefault,
                stateName,
                stateKey,
                couponApplied,
                redemptionId,
                couponCode,
                bundle.getIntegerArrayList(PARAM_INSTALLMENT_NUMBERS),
                bundle.getSerializable(PARAM_INSTALLMENT_ID) as Int?
            )
        } else if (API_GET_OVERVIEW == tag && bundle != null) {
            // The overview retry always uses forceRefresh false, whatever the failed call passed.
            fetchOverview(bundle.getInt(PARAM_COURSE_ID), false)
        }
    }

    /**
     * forceRefresh is passed to getOverview as its third argument unchanged.
     */
    override fun fetchOverview(courseId: Int, forceRefresh: Boolean) {
        // courseId is handed to onOverviewError so a failure can be saved for retry.
        mvpView.showLoading()
        compositeDisposable.add(
            dataManager.getOverview(
                dataManager.accessToken, courseId, forceRefresh
            )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { response -> onOverviewSuccess(response) },
                    { throwable -> onOverviewError(courseId, throwable) }
                )
        )
    }

    /**
     * Bundle keys written by onPurchaseError and onOverviewError and read back by retryFailedCall,
     * plus the two tags that pick which request to rebuild. If a key changes on only one side, the
     * retry silently reads default values.
     */
    companion object {
        const val PARAM_COURSE_ID = "PARAM_COURSE_ID"
        const val PARAM_ORDER_ID = "PARAM_ORDER_ID"
        const val PARAM_TRANSACTION_ID = "PARAM_TRANSACTION_ID"
        const val PARAM_AMOUNT = "PARAM_AMOUNT"
        const val PARAM_SET_DEF = "PARAM_SET_DEF"
        const val PARAM_SELECTED_STATE_NAME = "PARAM_SELECTED_STATE_NAME"
        const val PARAM_SELECTED_STATE_KEY = "PARAM_SELECTED_STATE_KEY"
        const val PARAM_IS_COUPON_APPLIED = "PARAM_IS_COUPON_APPLIED"
        const val PARAM_REDEMPTION_ID = "PARAM_REDEMPTION_ID"
        const val PARAM_COUPON_CODE = "PARAM_COUPON_CODE"
        const val PARAM_INSTALLMENT_NUMBERS = "PARAM_INSTALLMENT_NUMBERS"
        const val PARAM_INSTALLMENT_ID = "PARAM_INSTALLMENT_ID"
        const val API_GET_OVERVIEW = "API_GET_OVERVIEW"
        const val API_PURCHASE_COURSE = "API_PURCHASE_COURSE"
    }
}
