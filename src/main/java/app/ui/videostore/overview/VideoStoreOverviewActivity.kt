/*
 * Drives one course page from two presenter fields of the same type, both attached with this
 * activity as their view. onCreate injects, binds the buttons, then starts the first loads. The
 * results land in callbacks that keep local state (coupons, upcoming classes, redeem id, like
 * status), which later button taps read. Coupon paging checks presenter's hasMore and isLoading,
 * and upcoming-class paging checks livePresenter's. Each list callback clears its own presenter's
 * loading flag.
 */
package app.ui.videostore.overview

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.ui.videostore.overview.presenter.OverviewPresenter
import app.ui.videostore.overview.presenter.OverviewView
import co.classplus.app.data.model.liveClasses.CreateLiveSessionResponseModel
import co.classplus.app.data.model.videostore.course.CourseListModel
import co.classplus.app.data.model.videostore.overview.CourseCouponsModel
import co.classplus.app.data.model.videostore.overview.CourseMaxDiscountCouponModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel
import co.classplus.app.data.model.videostore.overview.live.UpcomingListResponseModel
import co.classplus.app.ui.base.BaseActivity
import co.lynde.ukfcw.R
import javax.inject.Inject

/**
 * A video-store course: its overview, coupons (apply, remove, the best one), upcoming live classes
 * and their sessions, related courses, like, add to library and saving its contents for download.
 * Reads the course id from PARAM_COURSE_ID. The upcoming live list pages with its own presenter,
 * since a presenter keeps one paging state.
 */
class VideoStoreOverviewActivity : BaseActivity(), OverviewView {

    @Inject lateinit var presenter: OverviewPresenter<OverviewView>
    @Inject lateinit var livePresenter: OverviewPresenter<OverviewView>

    /**
     * Stays -1 when the intent has no course id, and is passed unchanged to every load.
     */
    private var courseId = -1
    /**
     * 1 means liked; the like button sends 0 when this is 1, and 1 for any other value.
     */
    private var liked = 0
    /**
     * Set by onCouponApplied and cleared by onCouponRemoved; the remove button does nothing while
     * it is null.
     */
    private var redeemId: String? = null
    /**
     * Holds every coupon page loaded so far; a reset load clears it first.
     */
    private val coupons = ArrayList<CourseCouponsModel.Coupon>()
    private val upcoming = ArrayList<UpcomingListResponseModel.UpcomingLiveModel>()
    private lateinit var code: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivityComponent.inject(this)
        setContentView(R.layout.activity_videostore_overview)
        courseId = intent.getIntExtra(PARAM_COURSE_ID, -1)
        code = findViewById(R.id.et_coupon_code)
        presenter.onAttach(this)
        livePresenter.onAttach(this)
        click(R.id.btn_apply) {
            val text = code.text.toString().trim()
            // A code that matches a loaded coupon selects that coupon first. The trimmed text is
            // applied either way, even when nothing matched.
            coupons.firstOrNull { it.code == text }?.id?.let { presenter.selectCoupon(it) }
            presenter.applyCoupon(text, courseId, redeemId)
        }
        click(R.id.btn_remove) { redeemId?.let { presenter.removeCoupon(code.text.toString().trim(), it) } }
        // Asks for the next page only when more remain and none is in flight; showCoupons clears
        // the loading flag again.
        click(R.id.btn_more_coupons) { if (presenter.hasMore() && !presenter.isLoading()) presenter.loadCoupons(false, courseId) }
        click(R.id.btn_more_live) { if (livePresenter.hasMore() && !livePresenter.isLoading()) livePresenter.loadUpcomingLive(false, courseId, null) }
        // Joins only the first upcoming class; with none loaded, the tap does nothing.
        click(R.id.btn_join) { upcoming.firstOrNull()?.let { presenter.loadAgoraSession(it.id, false) } }
        click(R.id.btn_like) { presenter.likeContent(courseId, if (liked == 1) 0 else 1) }
        click(R.id.btn_library) { presenter.addCourseToLibrary(courseId) }

        // The first loads. The true flags make the coupon and upcoming-class lists start from a
        // reset.
        presenter.loadOverview(courseId, false)
        presenter.loadCourseCoupons(courseId)
        presenter.loadCoupons(true, courseId)
        presenter.loadMaxDiscount(courseId)
        livePresenter.loadUpcomingLive(true, courseId, null)
    }

    override fun onDestroy() {
        presenter.onDetach()
        livePresenter.onDetach()
        super.onDestroy()
    }

    override fun retry(bundle: Bundle?, tag: String?) {
        presenter.onRetry(bundle, tag)
    }

    /**
     * Each id passed here must name a Button, because the lookup is typed to one.
     */
    private fun click(id: Int, action: () -> Unit) = findViewById<Button>(id).setOnClickListener { action() }

    private fun text(id: Int, value: CharSequence?) {
        findViewById<TextView>(id).text = value
    }

    override fun showErrorDialog(message: String?) {
        AlertDialog.Builder(this).setMessage(message ?: getString(R.string.something_went_wrong))
            .setPositiveButton(android.R.string.ok, null).show()
    }

    override fun showError(message: String) = showToast(message)

    override fun showOverview(overviewModel: GetOverviewModel.OverViewModel?, states: GetOverviewModel.States?) {
        text(R.id.tv_course_name, overviewModel?.name)
        text(R.id.tv_state, states?.name)
        // A course-list url leads to a second request, which is answered through showCourseList.
        overviewModel?.courseListUrl?.let { presenter.loadCourseList(courseId, it) }
        val list = findViewById<LinearLayout>(R.id.ll_contents)
        // Cleared first, so a repeated overview replaces the content buttons instead of adding
        // more.
        list.removeAllViews()
        overviewModel?.contents?.forEach { content ->
            list.addView(Button(this).apply {
                text = getString(R.string.save_for_download, content.name)
                setOnClickListener {
                    presenter.saveContent(content, courseId)
                    // The status shown is read right after the save call and is not refreshed
                    // until the button is tapped again.
                    text = getString(R.string.download_status, content.name, presenter.getCourseStatus(content.id.toString()))
                }
            })
        }
    }

    override fun showCourseCoupons(model: CourseCouponsModel?) {
        text(R.id.tv_claimed_coupon, model?.data?.couponsList?.joinToString { it.code ?: "" })
    }

    override fun showCoupons(reset: Boolean, model: CourseCouponsModel?) {
        presenter.setLoading(false)
        if (reset) coupons.clear()
        model?.data?.couponsList?.let { coupons.addAll(it) }
        text(R.id.tv_coupons, coupons.joinToString("\n") { it.code ?: "" })
    }

    override fun onCouponApplied(code: String, redeemId: String?) {
        // Kept so that the remove button and the next apply can pass it on.
        this.redeemId = redeemId
        text(R.id.tv_applied, getString(R.string.coupon_applied, code))
    }

    override fun onCouponRemoved(code: String, redeemId: String?) {
        // Cleared whatever id the callback carries, which disables the remove button until the
        // next apply.
        this.redeemId = null
        text(R.id.tv_applied, getString(R.string.coupon_removed, code))
    }

    override fun showMaxDiscountCoupon(model: CourseMaxDiscountCouponModel?) {
        text(R.id.tv_best_coupon, model?.data?.optimumCoupon?.coupon?.code)
    }

    override fun onLiveSessionCreated(session: CreateLiveSessionResponseModel.LiveSessionData, scd: Boolean) {
        text(R.id.tv_session, session.url)
    }

    override fun showUpcomingLive(reset: Boolean, list: List<UpcomingListResponseModel.UpcomingLiveModel>) {
        // Clears the live presenter's flag so that the next more-live tap can load another page.
        livePresenter.setLoading(false)
        if (reset) upcoming.clear()
        upcoming.addAll(list)
        text(R.id.tv_upcoming, upcoming.joinToString("\n") { it.title ?: "" })
    }

    override fun showCourseList(courseId: Int, courseList: List<CourseListModel.Course>?) {
        text(R.id.tv_courses, courseList?.joinToString("\n") { it.name ?: "" })
    }

    override fun onCourseAddedToLibrary() {
        showToast(getString(R.string.added_to_library))
    }

    override fun onLikeStatusUpdated(status: Int) {
        // Stored so that the next like tap sends the opposite status.
        liked = status
        text(R.id.tv_like, getString(if (status == 1) R.string.liked else R.string.not_liked))
    }

    companion object {
        const val PARAM_COURSE_ID = "PARAM_COURSE_ID"
    }
}
