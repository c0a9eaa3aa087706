/*
 * Lists the requests the overview screen can ask its presenter to make; each one reports back
 * through an OnlineOverviewView. retryFailedCall re-sends a failed request from the bundle data
 * saved when it failed.
 */
package app.course.online.presenter

import android.os.Bundle
import app.base.MvpPresenter

interface OverviewPresenterContract<V : OnlineOverviewView> : MvpPresenter<V> {
    fun fetchCourseCoupons(courseId: Int)
    fun fetchSignedPayload()
    /**
     * orderId is sent with paymentType "orderId" whether or not it is null.
     */
    fun placeOrder(
        courseId: Int,
        redemptionId: String?,
        amount: Long?,
        couponCode: String?,
        isCouponApplied: Int,
        orderId: String?,
        deliveryAddressId: Int?,
        installmentId: Int?,
        installmentNumbers: ArrayList<Int>?
    )

    /**
     * Both installment parameters default to null, so callers without installments can omit them;
     * the request body then leaves both out.
     */
    fun verifyPayment(
        orderId: String,
        razorpayTransactionId: String,
        amount: Long,
        setDefault: Boolean,
        selectedStateName: String,
        selectedStateKey: String?,
        isCouponApplied: Int,
        redemptionId: String?,
        couponCode: String?,
        installmentNumbers: ArrayList<Int>? = null,
        installmentId: Int? = null
    )

    fun fetchCartSummary(
        courseId: Int,
        redemptionId: String?,
        amount: Long?,
        couponCode: String?,
        isCouponApplied: Int,
        deliveryAddressId: Int?,
        installmentId: Int?
    )

    fun fetchOrderStatus(orderId: String?)
    /**
     * The tag picks which failed request to rebuild from the bundle. The purchase and overview
     * tags trigger a retry.
     */
    fun retryFailedCall(bundle: Bundle?, tag: String?)
    fun fetchOverview(courseId: Int, forceRefresh: Boolean)
}
