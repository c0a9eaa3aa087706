package app.ui.profile.assignment

import co.classplus.app.data.model.studentprofile.Assignment.AssignmentModel
import co.classplus.app.data.model.studentprofile.batch.BatchProgressModel
import co.classplus.app.data.model.studentprofile.course.CourseModel

/** The profile's assignments tab as its presenter drives it. */
interface AssignmentView {
    /**
     * The first page of a new listing; later pages come through onMoreAssignmentsLoaded.
     */
    fun onAssignmentsLoaded(assignments: ArrayList<AssignmentModel>)

    /** The assignments of every page loaded so far. */
    fun onMoreAssignmentsLoaded(assignments: ArrayList<AssignmentModel>)

    /** The list ended with nothing in it. */
    fun onLastPageReached()

    /**
     * One page of batches per call, as the presenter got it.
     */
    fun onBatchesLoaded(batches: ArrayList<BatchProgressModel>)

    fun onCoursesLoaded(courses: ArrayList<CourseModel>)

    fun showRefreshing()

    fun hideRefreshing()

    /**
     * Called with false once the listing ends or a load fails.
     */
    fun showLoader(show: Boolean)

    fun showMessage(message: String?)
}
