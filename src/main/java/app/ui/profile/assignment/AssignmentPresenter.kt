package app.ui.profile.assignment

import app.data.DataManager
import app.util.rx.SchedulerProvider
import co.classplus.app.data.model.studentprofile.Assignment.AssignmentModel
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BasePresenter
import co.classplus.app.utils.AppConstants
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import javax.inject.Inject

/**
 * Loads a profile's assignments for a user and tab, with or without filters (batches, courses,
 * dates, test types), page after page until a short page ends the list; and the batches and
 * courses the filter sheet offers.
 */
class AssignmentPresenter<V : AssignmentView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    /** One listing: the user, the tab and the filters, joined as the backend takes them. */
    private class Query(
        val userId: Int, val tabCategory: Int, val batchIds: String? = null, val courseIds: String? = null,
        val startDate: String? = null, val endDate: String? = null, val testTypes: String? = null
    )

    /**
     * Every page of the current listing, in load order; cleared when a listing starts over.
     */
    private val loaded = ArrayList<AssignmentModel>()
    private var call: Disposable? = null

    /**
     * Same listing with no filters at all.
     */
    fun fetchAssignments(userId: Int, tabCategory: Int) = load(Query(userId, tabCategory), 0)

    fun getAssignments(
        userId: Int, tabCategory: Int, batchIds: HashSet<Int>, courseIds: HashSet<Int>,
        startDate: String?, endDate: String?, testTypes: HashSet<Int>
    ) = load(Query(userId, tabCategory, batchIds.joined(), courseIds.joined(), startDate, endDate, testTypes.joined()), 0)

    /**
     * Empty gives null rather than an empty string; otherwise ids are sorted and comma-joined,
     * e.g. {3, 1, 2} gives "1,2,3".
     */
    private fun Set<Int>.joined(): String? = if (isEmpty()) null else sorted().joinToString(",")

    private fun load(query: Query, offset: Int) {
        // A new listing cancels the earlier one's pending page, so its rows cannot land in the
        // fresh list.
        if (offset == 0) {
            call?.dispose()
            loaded.clear()
            mvpView?.showRefreshing()
        }
        // Pages follow one another without waiting for a scroll: 45 assignments load at offsets 0,
        // 20 and 40, and the view gets 20, then 40, then 45 rows.
        call = dataManager.getProfileAssignments(
            dataManager.getAccessToken(), query.userId, query.tabCategory, offset, PAGE_SIZE,
            query.batchIds, query.courseIds, query.startDate, query.endDate, query.testTypes
        )
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ response ->
                val page = response.data ?: arrayListOf()
                loaded.addAll(page)
                // Once the view is gone, the page is still kept but no further page is requested.
                val view = mvpView ?: return@subscribe
                // The view's last-page call ends its loader row and shows the empty state, which
                // the rows handed on next hide again; an empty list keeps it.
                if (page.size < PAGE_SIZE && loaded.isNotEmpty()) view.onLastPageReached()
                // Each call hands a copy, so the view never holds the presenter's own list.
                if (offset == 0) view.onAssignmentsLoaded(ArrayList(loaded)) else view.onMoreAssignmentsLoaded(ArrayList(loaded))
                // A full page means there may be more; with exactly 40 rows a third, empty page
                // ends the list.
                if (page.size >= PAGE_SIZE) {
                    load(query, offset + page.size)
                } else {
                    if (loaded.isEmpty()) view.onLastPageReached()
                    view.hideRefreshing()
                    view.showLoader(false)
                }
            }, { failed(it) })
        // Added so clearing the presenter's disposables also cancels this page; call was set just
        // above.
        compositeDisposable.add(call!!)
    }

    /**
     * One page of batches per call; pages are not put together here.
     */
    fun getBatches(userId: Int, page: Int) {
        compositeDisposable.add(
            dataManager.getProfileBatches(dataManager.getAccessToken(), userId, page)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ mvpView?.onBatchesLoaded(it.data ?: arrayListOf()) }, { failed(it) })
        )
    }

    fun getCourses(userId: Int, page: Int) {
        compositeDisposable.add(
            dataManager.getProfileCourses(dataManager.getAccessToken(), userId, page)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ mvpView?.onCoursesLoaded(it.data ?: arrayListOf()) }, { failed(it) })
        )
    }

    /**
     * Shared by all loads: a failure stops paging, keeps the pages already loaded and clears both
     * progress indicators.
     */
    private fun failed(error: Throwable) {
        val view = mvpView ?: return
        view.hideRefreshing()
        view.showLoader(false)
        view.showMessage(RetrofitException.from(error).errorMessage)
    }

    /** The signed-in user is a student, looking at their own profile. */
    fun isStudentProfile(): Boolean = isStudent

    /** The signed-in user is a parent, looking at their ward's profile. */
    fun isParentView(): Boolean = dataManager.getCurrentUserType() == AppConstants.ROLE_TYPE.PARENT.value

    companion object {
        /**
         * A page shorter than this ends the listing.
         */
        const val PAGE_SIZE = 20
    }
}
