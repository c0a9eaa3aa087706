/*
 * Declares the results the video-store course screen receives from its presenter once backend
 * calls finish. These cover the overview with its states, coupon and discount data, upcoming live
 * sessions, a course list tied to a course id, and the outcomes of coupon, library, like and
 * live-session actions. The methods only hand data to the screen, and nothing here fixes an order
 * between them. Several accept null models, which the screen must handle.
 */
package app.ui.videostore.overview.presenter

import app.base.MvpView
import co.classplus.app.data.model.liveClasses.CreateLiveSessionResponseModel
import co.classplus.app.data.model.videostore.course.CourseListModel
import co.classplus.app.data.model.videostore.overview.CourseCouponsModel
import co.classplus.app.data.model.videostore.overview.CourseMaxDiscountCouponModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel
import co.classplus.app.data.model.videostore.overview.live.UpcomingListResponseModel

/** The video-store course screen as its presenter drives it. */
interface OverviewView : MvpView {
    fun showErrorDialog(message: String?)
    fun showError(message: String)
    fun showOverview(overviewModel: GetOverviewModel.OverViewModel?, states: GetOverviewModel.States?)
    fun showCourseCoupons(model: CourseCouponsModel?)
    fun showCoupons(reset: Boolean, model: CourseCouponsModel?)
    fun onCouponApplied(code: String, redeemId: String?)
    fun onCouponRemoved(code: String, redeemId: String?)
    fun showMaxDiscountCoupon(model: CourseMaxDiscountCouponModel?)
    fun onLiveSessionCreated(session: CreateLiveSessionResponseModel.LiveSessionData, scd: Boolean)
    fun showUpcomingLive(reset: Boolean, list: List<UpcomingListResponseModel.UpcomingLiveModel>)
    fun showCourseList(courseId: Int, courseList: List<CourseListModel.Course>?)
    fun onCourseAddedToLibrary()
    fun onLikeStatusUpdated(status: Int)
}
