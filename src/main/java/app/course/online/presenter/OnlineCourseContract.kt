/*
 * Lists the requests the course screen makes of its presenter; the results come back through
 * OnlineCourseView. A purchase is a chain that the view drives: fetchSignedPayload, then
 * createCart, then createOrder, then purchaseCourse once the gateway reports payment.
 */
package app.course.online.presenter

import android.content.Context
import android.os.Bundle
import app.base.MvpPresenter
import co.classplus.app.data.model.videostore.overview.ResellPermissionModel

/** What the course screen asks of its presenter. */
interface OnlineCourseContract<V : OnlineCourseView> : MvpPresenter<V> {
    fun fetchSignedPayload()
    /**
     * isCouponApplied is an int: the screen sends 1 when a coupon is typed and 0 otherwise.
     */
    fun createOrder(courseId: Int, redemptionCode: String?, currentAmount: Long?, couponCode: String?, isCouponApplied: Int, orderId: String?,
                    deliveryAddressId: Int?, installmentId: Int?, installmentNumbers: ArrayList<Int>?)
    fun updateCourseStatus(courseId: Int, status: Int)
    fun fetchBatchTabs(courseId: Int)
    fun deleteCourse(courseId: Int)
    fun checkSurvey(context: Context, screenParam: String)
    fun createCart(courseId: Int, redemptionCode: String?, currentAmount: Long?, couponCode: String?, isCouponApplied: Int,
                   deliveryAddressId: Int?, installmentId: Int?)
    fun fetchOrderStatus(orderId: String?)
    fun retryRequest(bundle: Bundle?, tag: String?)
    /**
     * The two installment arguments default to null, so Kotlin callers may leave them out; Java
     * callers must pass every argument.
     */
    fun purchaseCourse(orderId: String, razorpayTransactionId: String, amount: Long, setDefault: Boolean, selectedState: String,
                       selectedStateKey: String?, isCouponApplied: Int, redemptionId: String?, couponCode: String?,
                       installmentId: Int? = null, installmentNumbers: ArrayList<Int>? = null)
    fun updateSharedPermissions(courseId: Int, sharedPermissions: ArrayList<ResellPermissionModel>)
    fun markFeatured(courseId: Int, status: Int)
    fun updateActiveInstallment(courseId: Int, activeInstallmentId: Int)
}
