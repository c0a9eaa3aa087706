/*
 * Presenter for an online course overview screen: it loads prices and coupons through a GraphQL
 * request, creates a cart order when a coupon is applied, verifies a finished payment and loads
 * bundle recommendations. Each action shows loading, runs its DataManager call on the io
 * scheduler, observes on the ui scheduler and adds the subscription to the shared composite
 * disposable. A success or error handler then hides loading and updates the view. Failed payment
 * verification and failed bundle fetches save their arguments in a Bundle under a tag for
 * handleError, and onRetry reads that tag and Bundle back to repeat the same call.
 */
package app.course.overview.online

import android.os.Bundle

import co.classplus.app.data.model.bundlerecommendation.BaseBundleModel
import co.classplus.app.data.model.bundlerecommendation.CartResponseModel
import co.classplus.app.data.model.videostore.overview.CourseCouponsModel
import co.classplus.app.data.model.videostore.overview.SubscribeCartResponseModel
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BasePresenter

import app.data.DataManager
import app.util.rx.SchedulerProvider

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

/**
 * Generic over the view type so it can serve OnlineOverviewView subtypes. The constructor
 * arguments go straight to BasePresenter, which supplies the dataManager, schedulerProvider and
 * compositeDisposable members used in the methods below.
 */
class OnlineOverviewPresenter<V : OnlineOverviewView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(
    dataManager,
    schedulerProvider,
    compositeDisposable
), OverviewPresenter<V> {

    // GraphQL query for course prices and the claimed coupon; the mapper block reshapes the result into a course overview
    private var coursePriceQuery = "query (\$token: String!, \$courseIds:[String], \$primaryCourseId: String, \$isBundlingCourse: Boolean) {\n" +
            " withAuth(token:\$token) {\n" +
            "user {\n" +
            "  coursePrice(courseIds: \$courseIds , primaryCourseId:\$primaryCourseId, isBundlingCourse: \$isBundlingCourse){\n" +
            "   id\n" +
            "   handlingFactor\n" +
            "   ifFeeHandledByTutor\n" +
            "   redeemableAmount\n" +
            "   discount\n" +
            "   price\n" +
            "   name\n" +
            "  }\n" +
            "  student{\n" +
            "     hashCoupons : coupons(limit:1,offset: 0){\n" +
            "       id\n" +
            "      }\n" +
            "   }\n" +
            "  redeems(courseIds: \$courseIds, state: CLAIMED){ \n" +
            "    id\n" +
            "   coupon{\n" +
            "     id\n" +
            "     code\n" +
            "     name\n" +
            "     amount\n" +
            "     discountType\n" +
            "     couponType\n" +
            "     maxAmount\n" +
            "     totalLimit\n" +
            "     userLimit\n" +
            "     startDateTime\n" +
            "     endDateTime\n" +
            "     courseIds\n" +
            "     totalRedeem: redeemCount(notInState: REVERSED,isTotalCount: true)\n" +
            "     redeemCount(notInState: REVERSED,isTotalCount: false)\n" +
            "     isApplicableToAllCourses\n" +
            "    }\n" +
            "   }\n" +
            " }}}\n" +
            "mapper<safejs-  \n" +
            "const hashCoupon = data.withAuth.user.student.hashCoupons.length > 0;\n" +
            "const coupon = data.withAuth.user.redeems && data.withAuth.user.redeems.length ? [data.withAuth.user.redeems[0].coupon] : null;\n" +
            "const redeemId = data.withAuth.user.redeems && data.withAuth.user.redeems.length ? data.withAuth.user.redeems[0].id : null;\n" +
            "data = courseOverview(coupon, data.withAuth.user.coursePrice, 0, true, hashCoupon);\n" +
            "if (redeemId) {\n" +
            "data.label.redeemId = redeemId ;\n" +
            "data.coupons[0].coupon.redeemId = redeemId }\n" +
            "-js>\n"

    /**
     * Builds the usual GraphQL body shape, a query string plus a variables object; the mapper
     * block travels inside the query text.
     */
    private fun buildCouponsRequest(courseId: String?, bundledCourseIds: HashSet<Int>?): JsonObject {
        return JsonObject().apply {
            addProperty("query", coursePriceQuery)
            add("variables", buildCoursePriceVariables(courseId, bundledCourseIds))
        }
    }

    /**
     * isBundlingCourse is always true here. courseIds starts with the primary course and then
     * appends each bundled id in set iteration order, for example "12" with {7, 9} gives ["12",
     * "7", "9"]. Duplicates are not removed.
     */
    private fun buildCoursePriceVariables(courseId: String?, bundledCourseIds: HashSet<Int>?): JsonObject {
        return JsonObject().apply {
            addProperty("token", dataManager.getAccessToken())
            addProperty("primaryCourseId", courseId)
            addProperty("isBundlingCourse", true)
            val courseIds = JsonArray()
            // Ids are added as strings to match the [String] variable type declared in the query.
            courseIds.add(courseId)
            bundledCourseIds?.forEach {
                it?.let { id -> courseIds.add(id.toString()) }
            }
            add("courseIds", courseIds)
        }
    }

    /**
     * Cart order body for applyCoupon. Gson writes a null String or Long argument as JSON null, so
     * every key is always present.
     */
    private fun buildPurchaseRequest(
        bundledCourseIds: HashSet<Int>,
        orderId: String?,
        redemptionId: String?,
        currentAmount: Long?,
        couponCode: String?,
        isCouponApplied: Int
    ): JsonObject {
        return JsonObject().apply {
            add("courseList", buildCourseList(bundledCourseIds))
            addProperty("redemptionId", redemptionId)
            addProperty("currentAmount", currentAmount)
            addProperty("couponCode", couponCode)
            addProperty("isCouponApplied", isCouponApplied)
            addProperty("orderId", orderId)
        }
    }

    /**
     * Unlike the coupon query variables, this list holds the ids as JSON numbers, not strings.
     */
    private fun buildCourseList(bundledCourseIds: HashSet<Int>): JsonArray {
        val array = JsonArray()
        bundledCourseIds.forEach {
            it?.let { id -> array.add(id) }
        }
        return array
    }


    /**
     * Payment verification body. The transaction id comes from verifyPayment's
     * razorpayTransactionId and is sent as paymentTransactionId.
     */
    private fun buildPaymentRequest(
        selectedOrderId: String?,
        transactionId: String,
        totalAmountPaid: Long,
        state: String?,
        isCouponApplied: Int,
        redemptionId: String?,
        couponCode: String?
    ): JsonObject {
        return JsonObject().apply {
            addProperty("orderId", selectedOrderId)
            addProperty("state", state)
            addProperty("paymentTransactionId", transactionId)
            addProperty("totalAmount", totalAmountPaid)
            addProperty("isCouponApplied", isCouponApplied)
            addProperty("redemptionId", redemptionId)
            addProperty("couponCode", couponCode)
        }
    }


    /**
     * Does nothing, not even show loading, when no view is attached. The cart order carries the
     * current coupon state, and its result goes to onPurchaseResponse or onPurchaseError on the ui
     * thread.
     */
    override fun applyCoupon(
        courseIds: HashSet<Int>,
        orderId: String?,
        redemptionId: String?,
        currentAmount: Long?,
        couponCode: String?,
        isCouponApplied: Int
    ) {
        if (!isViewAttached) return
        getView().showLoading()
        compositeDisposable.add(
            dataManager.createCartOrder(
                dataManager.getAccessToken(),
                buildPurchaseRequest(courseIds, orderId, redemptionId, currentAmount, couponCode, isCouponApplied)
            )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { onPurchaseResponse(it) },
                    { onPurchaseError(it) }
                )
        )
    }

    /**
     * Passes the server's order id and status to the view so the screen can go on with the
     * purchase.
     */
    fun onPurchaseResponse(
        response: CartResponseModel
    ) {
        if (!isViewAttached) return
        getView().hideLoading()
        getView().showPurchaseSuccess(response.data.orderId, response.status)

    }

    /**
     * A readable message is only taken from a RetrofitException; any other Throwable reaches
     * showError as null.
     */
    fun onPurchaseError(e: Throwable) {
        if (!isViewAttached) return
        getView().hideLoading()
        getView().showError((e as? RetrofitException)?.getErrorMessage())
    }


    /**
     * Sends the primary course plus any bundled courses in one coupons query.
     */
    override fun fetchCourseCoupons(courseId: String, bundledCourseIds: HashSet<Int>?) {
        if (!isViewAttached) return
        getView().showLoading()

        compositeDisposable.add(
            dataManager.getCourseCoupons(buildCouponsRequest(courseId, bundledCourseIds))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { onCourseCouponsResponse(it) },
                    { onCourseCouponsError(it) }
                )
        )
    }

    /**
     * let returns showError's Unit, which is non-null, so the elvis branch runs only when errors
     * is null. A null response therefore reaches showCoupons(null), and only a response carrying
     * errors shows the first error message.
     */
    fun onCourseCouponsResponse(response: CourseCouponsModel?) {
        if (!isViewAttached) return
        getView().hideLoading()
        response?.errors?.let {
            getView().showError(it[0].getMessage())
        } ?: getView().showCoupons(response)
    }

    fun onCourseCouponsError(e: Throwable) {
        if (!isViewAttached) return
        getView().hideLoading()
        getView().showError((e as? RetrofitException)?.getErrorMessage())
    }


    /**
     * Unlike applyCoupon, this starts without checking isViewAttached. Every argument is kept so
     * that a failure can be retried.
     */
    override fun verifyPayment(
        selectedOrderId: String?,
        razorpayTransactionId: String,
        totalAmountPaid: Long,
        state: String?,
        isCouponApplied: Int,
        redemptionId: String?,
        couponCode: String?
    ) {
        getView().showLoading()
        compositeDisposable.add(
            dataManager.subscribeCartCourses(
                dataManager.getAccessToken(),
                buildPaymentRequest(
                    selectedOrderId,
                    razorpayTransactionId,
                    totalAmountPaid,
                    state,
                    isCouponApplied,
                    redemptionId,
                    couponCode
                )
            )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { onSubscribeResponse(it) },
                    {
                        // The lambda closes over the original arguments so onPaymentError can
                        // store them for a retry.
                        onPaymentError(
                            selectedOrderId,
                            razorpayTransactionId,
                            totalAmountPaid,
                            state,
                            isCouponApplied,
                            redemptionId,
                            couponCode,
                            it
                        )
                    }
                )
        )
    }


    /**
     * Success only tells the view to show the subscribed state; the response body is not read.
     */
    fun onSubscribeResponse(response: SubscribeCartResponseModel) {
        if (!isViewAttached) return
        getView().hideLoading()
        getView().showSubscribeSuccess()
    }

    /**
     * Saves every argument under the PARAM_ keys that onRetry reads back, tagged
     * API_PURCHASE_COURSE so the retry goes to verifyPayment.
     */
    fun onPaymentError(
        selectedOrderId: String?,
        transactionId: String,
        totalAmountPaid: Long,
        state: String?,
        isCouponApplied: Int,
        redemptionId: String?,
        couponCode: String?,
        error: Throwable
    ) {
        if (!isViewAttached) return
        getView().hideLoading()
        val bundle = Bundle()
        bundle.putString(PARAM_ORDER_ID, selectedOrderId)
        bundle.putString(PARAM_TRANSACTION_ID, transactionId)
        bundle.putLong(PARAM_AMOUNT, totalAmountPaid)
        bundle.putString(PARAM_SELECTED_STATE_NAME, state)
        bundle.putInt(PARAM_IS_COUPON_APPLIED, isCouponApplied)
        bundle.putString(PARAM_REDEMPTION_ID, redemptionId)
        bundle.putString(PARAM_COUPON_CODE, couponCode)
        handleError(error as? RetrofitException, bundle, API_PURCHASE_COURSE)
    }

    /**
     * Loads bundle recommendations for one course; a failure goes to onFetchBundleError with the
     * same courseId for a retry.
     */
    override fun fetchBundleCourse(courseId: String?) {
        getView().showLoading()
        compositeDisposable.add(
            dataManager.getBundleRecommendations(dataManager.getAccessToken(), courseId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { onBundleResponse(it) },
                    {
                        onFetchBundleError(courseId, it)
                    }
                )
        )
    }


    /**
     * Reads the states straight from dataManager and passes them to the view with no network call
     * or loading state.
     */
    override fun showOverview() {
        getView().showOverviewStates(dataManager.getOverviewStates())
    }

    /**
     * The courseId is stored under the same string used as the tag, and onRetry casts it back to
     * String?.
     */
    fun onFetchBundleError(courseId: String?, error: Throwable) {
        getView().hideLoading()
        handleError(error as? RetrofitException, Bundle().apply {
            putSerializable(FETCH_BUNDLE_COURSE, courseId)
        }, FETCH_BUNDLE_COURSE)
    }

    /**
     * Runs the base retry first, then repeats the call that matches the tag. A null bundle on the
     * purchase path retries nothing.
     */
    override fun onRetry(bundle: Bundle?, tag: String?) {
        super.onRetry(bundle, tag)
        when (tag) {
            FETCH_BUNDLE_COURSE -> {
                fetchBundleCourse(bundle?.getSerializable(FETCH_BUNDLE_COURSE) as String?)
            }
            API_PURCHASE_COURSE -> {
                bundle?.let {
                    // Bundle.getString with a default also returns the default when the stored
                    // value was null, so a null redemptionId or couponCode saved on failure is
                    // retried as "".
                    val selectedOrderId = it.getString(PARAM_ORDER_ID, "")
                    val transactionId = it.getString(PARAM_TRANSACTION_ID, "")
                    // getLong returns 0 if the key is missing.
                    val totalAmountPaid = it.getLong(PARAM_AMOUNT)
                    val selectedStateShortName = it.getString(PARAM_SELECTED_STATE_NAME, "")

                    verifyPayment(
                        selectedOrderId,
                        transactionId,
                        totalAmountPaid,
                        selectedStateShortName,
                        it.getInt(PARAM_IS_COUPON_APPLIED),
                        it.getString(PARAM_REDEMPTION_ID, ""),
                        it.getString(PARAM_COUPON_CODE, "")
                    )
                }

            }
        }
    }


    /**
     * Branch order matters: errors are checked first, then missing or empty data keys, then a
     * normal response. A null response gives null keys, isNullOrEmpty is true and the empty state
     * is shown, so the last branch runs only for a response whose data has keys.
     */
    private fun onBundleResponse(
        response: BaseBundleModel?
    ) {
        if (!isViewAttached) return
        getView().hideLoading()
        when {
            response?.errors != null -> {
                getView()?.showError(response.errors!![0].getMessage())
            }
            response?.data?.keys.isNullOrEmpty() -> {
                getView().hideLoading()
                getView().showEmptyState()
            }
            response != null -> {
                getView().showBundle(response)
            }
        }
    }

    /**
     * Tags for handleError and onRetry, plus Bundle keys. FETCH_BUNDLE_COURSE serves as both a tag
     * and a key.
     */
    companion object {
        const val FETCH_BUNDLE_COURSE = "FETCH_BUNDLE_COURSE"
        const val API_PURCHASE_COURSE = "API_PURCHASE_COURSE"
        const val PARAM_ORDER_ID = "PARAM_ORDER_ID"
        const val PARAM_TRANSACTION_ID = "PARAM_TRANSACTION_ID"
        const val PARAM_AMOUNT = "PARAM_AMOUNT"
        const val PARAM_SELECTED_STATE_NAME = "PARAM_SELECTED_STATE_NAME"
        const val PARAM_IS_COUPON_APPLIED = "PARAM_IS_COUPON_APPLIED"
        const val PARAM_REDEMPTION_ID = "PARAM_REDEMPTION_ID"
        const val PARAM_COUPON_CODE = "PARAM_COUPON_CODE"
    }
}
