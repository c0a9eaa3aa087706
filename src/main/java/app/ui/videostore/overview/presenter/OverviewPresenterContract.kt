/*
 * Lists the calls a video-store course view makes on its presenter, with V bound to OverviewView.
 * hasMore, isLoading and setLoading form a paging flag that callers check before asking for more
 * and clear once a page is shown.
 */
package app.ui.videostore.overview.presenter

import android.os.Bundle
import app.base.MvpPresenter
import co.classplus.app.data.model.videostore.content.ContentBaseModel

/** What the video-store course screen asks of its presenter. */
interface OverviewPresenterContract<V : OverviewView> : MvpPresenter<V> {
    /**
     * extra defaults to null, so callers may leave it out.
     */
    fun loadOverview(courseId: Int, toStoreEvent: Boolean, extra: Int? = null)
    fun loadCoupons(reset: Boolean, courseId: Int)
    fun loadCourseCoupons(courseId: Int)
    fun loadMaxDiscount(courseId: Int)
    fun applyCoupon(code: String, courseId: Int, redeemId: String?)
    /**
     * Unlike applyCoupon, this needs a non-null redeemId.
     */
    fun removeCoupon(code: String, redeemId: String)
    fun selectCoupon(id: String)
    fun loadUpcomingLive(reset: Boolean, courseId: Int, isLive: Boolean?)
    fun loadCourseList(courseId: Int, url: String)
    fun likeContent(courseId: Int, status: Int)
    fun addCourseToLibrary(courseId: Int)
    fun saveContent(contentBaseModel: ContentBaseModel, courseId: Int)
    fun getCourseStatus(id: String): Int
    fun onRetry(bundle: Bundle?, tag: String?)
    fun hasMore(): Boolean
    fun isLoading(): Boolean
    fun setLoading(loading: Boolean)
}
