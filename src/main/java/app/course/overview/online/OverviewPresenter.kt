/*
 * Declares the calls the bundle side of the course overview makes: the bundle lookup, its coupons,
 * applying a coupon to the bundled ids, payment verification, and a retry of a failed call chosen
 * by tag.
 */
package app.course.overview.online

import android.os.Bundle
import app.base.MvpPresenter

/** What the bundle purchase part of the course overview asks of its presenter. */
interface OverviewPresenter<V : OnlineOverviewView> : MvpPresenter<V> {
    fun applyCoupon(courseIds: HashSet<Int>, orderId: String?, redemptionId: String?, currentAmount: Long?, couponCode: String?, isCouponApplied: Int)
    fun fetchCourseCoupons(courseId: String, bundledCourseIds: HashSet<Int>?)
    fun verifyPayment(selectedOrderId: String?, razorpayTransactionId: String, totalAmountPaid: Long, state: String?, isCouponApplied: Int,
                      redemptionId: String?, couponCode: String?)
    fun fetchBundleCourse(courseId: String?)
    fun showOverview()
    fun onRetry(bundle: Bundle?, tag: String?)
}
