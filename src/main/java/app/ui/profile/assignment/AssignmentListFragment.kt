/*
 * Shows a profile's assignment list and lets the user narrow it with a bottom-sheet filter of date
 * ranges, test types, batches and courses. onViewReady attaches the presenter, reads the tab's
 * sub-tab filters into filterTypes, builds the sheet with only the sections those filters name,
 * then asks the presenter for assignments, batches and courses, whose results come back through
 * the AssignmentView callbacks. Choices made in the sheet stay in the controls, tempTestTypes and
 * the adapters' selections until Apply copies them into the applied sets and selectedTimeFilter.
 * loadAssignments sends those sets to the presenter along with startDate and endDate. Showing or
 * dismissing the sheet puts its controls back to the applied state, and swipe-to-refresh wipes
 * both layers.
 */
package app.ui.profile.assignment

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import co.classplus.app.data.model.studentprofile.Assignment.AssignmentModel
import co.classplus.app.data.model.studentprofile.MetaData
import co.classplus.app.data.model.studentprofile.SubTabFilter
import co.classplus.app.data.model.studentprofile.Tab
import co.classplus.app.data.model.studentprofile.batch.BatchProgressModel
import co.classplus.app.data.model.studentprofile.course.CourseModel
import co.classplus.app.ui.common.bottomSheet.MyBottomSheetDTO
import co.lynde.ukfcw.R
import edu.school.app.ui.screens.profile.base.ProfileBaseFragment
import edu.school.app.ui.screens.dialogs.datepicker.DatePickerDialogFragment
import app.util.AppNavigator
import app.util.DrawableHelper
import edu.school.app.utils.FormatUtils
import app.analytics.AnalyticsTracker
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import javax.inject.Inject

/**
 * Implements AssignmentView to receive presenter results and AssignmentAdapter.Listener to receive
 * row clicks; one filter sheet is built per onViewReady and reused on every show.
 */
class AssignmentListFragment : ProfileBaseFragment(), AssignmentView, AssignmentAdapter.Listener {


    /**
     * Filled by attachPresenter through activityComponent, which onViewReady runs before any other
     * presenter use.
     */
    @Inject
    lateinit var presenter: AssignmentPresenter<AssignmentView>
    /**
     * Assigned in inflateFilterSheet during setupFilters; touching it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var filterBottomSheet: BottomSheetDialog

    /**
     * Set true on Apply and exposed through isApplyPending; no code in this class sets it back to
     * false.
     */
    private var applyPending = false
    /**
     * Set by Clear All; the next Apply sees it and runs clearFilterState, which sets it back to
     * false.
     */
    private var clearPending = false
    /**
     * Turned false by onLastPageReached; while false, reloadAssignments also shows the empty
     * state.
     */
    private var canLoadMore = true
    /**
     * Fixed value passed as the page to presenter.getBatches; loadBatchesPage never changes it, so
     * each call sends the same page.
     */
    private val batchesPage = 2
    /**
     * Fixed value passed as the page to presenter.getCourses, unchanged by loadCoursesPage.
     */
    private val coursesPage = 3
    /**
     * Tracks whether every course is selected; the adapter's onSelectAllChanged and the select-all
     * click both update it, and it picks the select-all label when the sheet is shown again.
     */
    private var allCoursesSelected = false
    /**
     * Same role as allCoursesSelected, for the batch list.
     */
    private var allBatchesSelected = false
    /**
     * Test-type codes: 1 is online, 2 is offline. The same codes are used by every
     * checkbox handler below.
     */
    private val appliedTestTypes = HashSet<Int>()
    /**
     * Batch ids sent by loadAssignments; replaced from batchesAdapter on each Apply and pushed
     * back into the adapter when the sheet is shown.
     */
    private val appliedBatchIds = HashSet<Int>()
    /**
     * Course ids sent by loadAssignments; replaced from coursesAdapter on Apply and restored into
     * it on show.
     */
    private val appliedCourseIds = HashSet<Int>()
    private val selectedCourseIds = HashSet<Int>()
    /**
     * Gets the current batch selection each time the custom date option is tapped; the set is not
     * cleared first, so ids build up across taps.
     */
    private val savedBatchIds = HashSet<Int>()
    /**
     * Test types ticked in the sheet but not yet applied; copied into appliedTestTypes on Apply.
     */
    private var tempTestTypes = HashSet<Int>()
    /**
     * Formatted with dateFormat; null means no lower bound. Set by a preset or the custom picker,
     * and nulled by the zero option, clearFilterState, and refreshAssignments when no filter is
     * active.
     */
    private var startDate: String? = null
    /**
     * Presets set this to null and only the custom end-date picker fills it, so a preset range has
     * a start and no end.
     */
    private var endDate: String? = null
    /**
     * Created in onViewReady after setupFilters, with Locale.ENGLISH so the formatted text does
     * not depend on the device locale.
     */
    private var dateFormat: SimpleDateFormat? = null
    private var endCalendar: Calendar? = null
    private var startCalendar: Calendar? = null
    private var tvBatchesViewMore: TextView? = null
    private var tvCoursesViewMore: TextView? = null
    private var rvCourses: RecyclerView? = null
    private var coursesAdapter: FilterAdapter? = null
    private var assignmentAdapter: AssignmentAdapter? = null
    private var batchesAdapter: FilterAdapter? = null
    private var radioGroup: RadioGroup? = null
    private var dateLayout: LinearLayout? = null
    private var closeIcon: ImageView? = null
    private var tvHeading: TextView? = null
    private var tvCoursesCount: TextView? = null
    private var tvBatchesCount: TextView? = null
    private var clearAllButton: Button? = null
    private var btnApplyFilter: Button? = null
    private var testTypeLayout: LinearLayout? = null
    /**
     * Root of the inflated filter sheet; every lookup of a sheet view goes through it.
     */
    private var sheetView: View? = null
    private var chkOffline: CheckBox? = null
    private var chkOnline: CheckBox? = null
    private var rvBatches: RecyclerView? = null
    /**
     * Keys "Date", "Test", "Batches" and "Course" mark which sheet sections this tab offers; only
     * 1 is ever stored, and callers check only whether a key is present.
     */
    private var filterTypes: HashMap<String, Int>? = null


    companion object {

        /**
         * Set true by reloadAssignments; as a companion field it is shared by every instance of
         * this fragment.
         */
        var refreshed = false
        /**
         * Holds the checked RadioGroup button id, not a day count; 0 means no time filter, and any
         * value above 0 other than the no-date option counts as an active filter.
         */
        var selectedTimeFilter = 0

        /**
         * Puts the metadata, which may be null, and the tab into the arguments under
         * ProfileBaseFragment's keys; this class reads them back through the inherited metaData
         * and tab.
         */
        fun newInstance(assignmentMetaData: MetaData?, tab: Tab): AssignmentListFragment {
            val args = Bundle()
            args.putParcelable(ProfileBaseFragment.keys.metaDataKey(), assignmentMetaData)
            args.putParcelable(ProfileBaseFragment.keys.tabKey(), tab)
            val fragment = AssignmentListFragment()
            fragment.arguments = args
            return fragment
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {

        // Only inflates; all wiring is done in onViewReady.
        return inflater.inflate(R.layout.fragment_student_assignment, container, false)
    }


    override fun refreshData() {
        // Unfiltered fetch that ignores the applied sets; sends -1 when metaData or its userId is
        // null, and throws if tab is null.
        presenter.fetchAssignments(metaData?.userId ?: -1, tab!!.tabCategory)
        showLoader(true)
    }

    /**
     * Order matters: the presenter is injected first, filterTypes is filled before setupFilters
     * reads it, and the calendars and format are created before the pickers and presets run later.
     */
    override fun onViewReady(view: View) {
        attachPresenter()
        if (tab == null) return

        // Pull-to-refresh drops every filter through reloadAssignments.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
            .setOnRefreshListener {
                reloadAssignments()
            }
        batchesAdapter = FilterAdapter()
        coursesAdapter = FilterAdapter()
        filterTypes = HashMap()
        tab?.filters?.let { parseSubTabFilters(it) }

        if (tab?.filters == null) setEmptyViewVisible(false)

        // Must follow parseSubTabFilters, since it decides which sheet sections to build from
        // filterTypes.
        setupFilters()

        startCalendar = Calendar.getInstance()
        endCalendar = Calendar.getInstance()
        dateFormat =
            SimpleDateFormat(getString(R.string.date_format), Locale.ENGLISH)

        // The lambda lets the list itself open the filter sheet; attach registers this fragment
        // for row clicks through onAssignmentClicked.
        assignmentAdapter = AssignmentAdapter { showFilterSheet() }
        assignmentAdapter?.attach(this)
        requireView().findViewById<RecyclerView>(R.id.rv_assignment).layoutManager =
            LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rv_assignment).adapter =
            assignmentAdapter
        // Fetches only for a visible tab that has not loaded yet, so tabs the user has not opened
        // make no request here.
        if (isVisibleToUser && !isDataLoaded) {
            refreshData()
        }
        setEmptyViewVisible(false)
        // Batches and courses are requested whatever filterTypes holds; their callbacks fill the
        // two filter adapters.
        loadBatchesPage()
        loadCoursesPage()

    }

    fun attachPresenter() {
        activityComponent.inject(this)
        presenter.onAttach(this)
    }


    /**
     * Keys match by substring, so any key containing "dateRange" turns on the Date section; a null
     * key throws through the !!, and a repeated key just stores 1 again.
     */
    fun parseSubTabFilters(filters: ArrayList<SubTabFilter>) {
        if (filters.isEmpty())
            setEmptyViewVisible(false)
        for (filter: SubTabFilter in filters) {
            if (filter.key?.contains("dateRange")!!)
                filterTypes?.put("Date", 1)
            if (filter.key?.contains("testType")!!)
                filterTypes?.put("Test", 1)
            if (filter.key?.contains("batchIdColl")!!)
                filterTypes?.put("Batches", 1)
            if (filter.key?.contains("courses")!!)
                filterTypes?.put("Course", 1)

        }


    }

    @SuppressLint("SetTextI18n")
    fun updateEmptyState(isEmpty: Boolean) {
        if (isEmpty) {
            requireView().findViewById<RecyclerView>(R.id.rv_assignment).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.empty_view)
                .visibility = View.GONE
        } else {
            requireView().findViewById<View>(R.id.empty_view)
                .visibility = View.VISIBLE
            if (hasActiveFilters()) {
                requireView().findViewById<RecyclerView>(R.id.rv_assignment).visibility = View.VISIBLE
            } else {
                requireView().findViewById<RecyclerView>(R.id.rv_assignment).visibility = View.GONE
            }
            if (!hasActiveFilters()) {
                requireView().findViewById<ImageView>(R.id.imageView)
                    .setImageDrawable(
                        DrawableHelper.getDrawable(
                            R.drawable.empty_state_drawable,
                            context
                        )
                    )

                // Without filters, the message depends on the viewer: a student profile, a parent
                // view, or anyone else.
                if (presenter.isStudentProfile()) {
                    requireView().findViewById<TextView>(R.id.empty_view_text)
                        .setText(metaData?.name + getString(R.string.has_not_sumitted_any_assignment))
                    requireView().findViewById<TextView>(R.id.empty_view_text)
                        .setText(metaData?.name + getString(R.string.has_not_assigned_assignment))
                } else if (presenter.isParentView()) {
                    requireView().findViewById<TextView>(R.id.empty_view_text)
                        .setText(getString(R.string.your_ward_has_not_assigned_assignment))
                } else {
                    requireView().findViewById<TextView>(R.id.empty_view_text)
                        .setText(getString(R.string.studentnotSubmittedAssignment))
                    requireView().findViewById<TextView>(R.id.empty_view_text)
                        .setText(getString(R.string.studentnotSubmittedAssignments))
                }
            } else {
                requireView().findViewById<TextView>(R.id.empty_view_text)
                    .setText(getString(R.string.your_filters_returned_no_results))
                requireView().findViewById<ImageView>(R.id.imageView).setImageDrawable(
                    DrawableHelper.getDrawable(
                        R.drawable.filtered_empty_state,
                        context
                    )
                )
            }
        }
    }


    /**
     * The sheet is inflated first so each section's lookups find their views; each section is then
     * built only if filterTypes names it.
     */
    fun setupFilters() {
        inflateFilterSheet()
        // The !! throws if filterTypes is null; onViewReady creates it before calling this.
        if (filterTypes?.containsKey("Course")!!) {
            setupCoursesSection()
        }
        if (filterTypes?.containsKey("Date")!!) {
            setupDateFilter()
        }
        if (filterTypes?.containsKey("Batches")!!) {
            setupBatchesSection()
        }
        if (filterTypes?.containsKey("Test")!!) {
            setupTestTypeSection()
        }
    }

    private fun inflateFilterSheet() {
        // Inflated with no parent because the dialog becomes its container through setContentView
        // at the end of this method; context!! throws if the fragment is detached.
        sheetView = layoutInflater.inflate(R.layout.layout_bottom_sheet_assignment_filters, null)!!
        filterBottomSheet = BottomSheetDialog(context!!)
        dateLayout = sheetView?.findViewById(R.id.ll_date)
        radioGroup = sheetView?.findViewById(R.id.rg_time_group)
        closeIcon = sheetView?.findViewById(R.id.iv_close)
        tvHeading = sheetView?.findViewById(R.id.tv_heading)
        tvBatchesCount = sheetView?.findViewById(R.id.tv_batches_count)
        tvCoursesCount = sheetView?.findViewById(R.id.tv_Courses_count)
        btnApplyFilter = sheetView?.findViewById(R.id.btn_apply_payment_filter)
        clearAllButton = sheetView?.findViewById(R.id.tv_clear_all_button)
        testTypeLayout = sheetView?.findViewById(R.id.testTypeHolder)
        chkOffline = sheetView?.findViewById(R.id.chk_offlinetest)
        chkOnline = sheetView?.findViewById(R.id.chk_onlinetest)

        // Opens the sheet fully expanded rather than half-height. The course and batch sections
        // replace this show listener when they are set up, so theirs expand the sheet too.
        filterBottomSheet.setOnShowListener {
            val bottomSheet =
                (it as BottomSheetDialog).findViewById<FrameLayout>(R.id.design_bottom_sheet)
            val behavior =
                if (bottomSheet == null) null else BottomSheetBehavior.from<View>(bottomSheet)
            behavior?.state = BottomSheetBehavior.STATE_EXPANDED

        }

        // The change listeners are registered on every build, while the click listeners in
        // setupTestTypeSection are added only when the tab offers a test-type filter.
        setupTestTypeListeners()

        // Clear All resets only the sheet's controls and marks a pending clear; the applied
        // filters stay until Apply, and closing without Apply restores them on dismiss.
        clearAllButton?.setOnClickListener {
            setClearPending(true)
            resetFilterViews()
        }

        closeIcon?.setOnClickListener {
            filterBottomSheet.dismiss()
        }

        // Example: the user taps Clear All, ticks Online and taps Apply; clearFilterState empties
        // all applied state, collectTestTypes reads Online from the box, and appliedTestTypes ends
        // up as {1}.
        btnApplyFilter?.setOnClickListener {
            if (isClearPending) {
                clearFilterState() // full clean
            }

            // Collect FRESH test types
            collectTestTypes()

            // Apply filters
            appliedTestTypes.clear()
            for (type in tempTestTypes) {
                appliedTestTypes.add(type)
            }

            // Mark as applied
            setApplyPending(true)

            // Store date filter
            selectedTimeFilter = radioGroup!!.checkedRadioButtonId

            appliedBatchIds.clear()
            // Batch and course selections are replaced on each Apply.
            batchesAdapter?.getSelectedIds()?.let { appliedBatchIds.addAll(it) }
            appliedCourseIds.clear()
            coursesAdapter?.getSelectedIds()?.let { appliedCourseIds.addAll(it) }
            // Called for its loader side effect; refreshAssignments calls it again.
            hasActiveFilters()
            // Reload data
            refreshAssignments()

            // Dismissing runs the dismiss listener, which re-checks the time option and test boxes
            // from the state just applied.
            filterBottomSheet.dismiss()
        }

        // After Close without Apply, this rolls back unapplied edits. A checkbox fires its change
        // listener only when its state changes, so tempTestTypes may not match the boxes
        // afterwards; Apply does not rely on it, since collectTestTypes re-reads them.
        filterBottomSheet.setOnDismissListener {
            // Restore the checked time range and test types from the applied state
            try {
                radioGroup?.check(selectedTimeFilter)
            } catch (ex: Exception) {
                DrawableHelper.logException(ex)
            }
            tempTestTypes.clear()

            updateTestTypeChecks()
        }
        // The !! throws if inflation returned null.
        filterBottomSheet.setContentView(sheetView!!)
    }


    private fun setApplyPending(applied: Boolean) {
        applyPending = applied
    }

    /**
     * Read-only view of applyPending for callers outside this class.
     */
    val isApplyPending: Boolean
        get() = applyPending

    private fun setClearPending(applied: Boolean) {
        clearPending = applied
    }

    private val isClearPending: Boolean
        get() = clearPending


    /**
     * A tap fires the change listener first and then this click listener, and both add the same
     * code; the set ignores the second add.
     */
    private fun setupTestTypeSection() {
        testTypeLayout?.visibility = View.VISIBLE
        // Click listeners write the temp set, as do the change listeners from
        // setupTestTypeListeners; only Apply writes the applied set.
        chkOffline?.setOnClickListener {
            if (chkOffline!!.isChecked) {
                tempTestTypes.add(2)
            } else {
                tempTestTypes.remove(2)
            }
        }
        chkOnline?.setOnClickListener {
            if (chkOnline!!.isChecked) {
                tempTestTypes.add(1)
            } else {
                tempTestTypes.remove(1)
            }
        }

    }

    /**
     * Keep tempTestTypes in step with programmatic changes too, such as resetFilterViews and
     * updateTestTypeChecks.
     */
    private fun setupTestTypeListeners() {
        chkOnline?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                tempTestTypes.add(1)
            } else {
                tempTestTypes.remove(1)
            }
        }

        chkOffline?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                tempTestTypes.add(2)
            } else {
                tempTestTypes.remove(2)
            }
        }
    }

    /**
     * Rebuilds the temp set from the boxes as they are, whichever listeners ran before; the !!
     * throws if a box was not found in the sheet.
     */
    private fun collectTestTypes() {
        tempTestTypes.clear()

        if (chkOnline?.isChecked!!) tempTestTypes.add(1)
        if (chkOffline?.isChecked!!) tempTestTypes.add(2)
    }

    /**
     * Example: appliedTestTypes {2} leaves Online unchecked and Offline checked.
     */
    fun updateTestTypeChecks() {
        chkOnline?.isChecked = appliedTestTypes.contains(1)
        chkOffline?.isChecked = appliedTestTypes.contains(2)
    }

    @SuppressLint("SetTextI18n")
    fun setupDateFilter() {
        dateLayout?.visibility = View.VISIBLE
        // Any id not listed, such as the -1 that clearCheck delivers, matches no branch and leaves
        // startDate and endDate as they were.
        radioGroup?.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.radio_btn_1_month -> {
                    startCalendar?.timeInMillis = System.currentTimeMillis()
                    startCalendar?.add(Calendar.DAY_OF_YEAR, -30)
                    endCalendar?.timeInMillis = System.currentTimeMillis()
                    startDate = dateFormat?.format(startCalendar?.time)
                    endDate = null
                }
                R.id.radio_btn_3_months -> {
                    startCalendar?.timeInMillis = System.currentTimeMillis()
                    startCalendar?.add(Calendar.DAY_OF_YEAR, -90)
                    endCalendar?.timeInMillis = System.currentTimeMillis()
                    startDate = dateFormat?.format(startCalendar?.time)
                    endDate = null
                }
                R.id.radio_btn_one -> {
                    startCalendar?.timeInMillis = System.currentTimeMillis()
                    startCalendar?.add(Calendar.DAY_OF_YEAR, -7)
                    endCalendar?.timeInMillis = System.currentTimeMillis()
                    startDate = dateFormat?.format(startCalendar?.time)
                    endDate = null
                }
                R.id.radio_btn_two -> {
                    startCalendar?.timeInMillis = System.currentTimeMillis()
                    startCalendar?.add(Calendar.DAY_OF_YEAR, -14)
                    endCalendar?.timeInMillis = System.currentTimeMillis()
                    startDate = dateFormat?.format(startCalendar?.time)
                    endDate = null
                }
                // The "zero" option drops both bounds, which means no date filter; so does 0, the
                // applied "no time filter" that the dismiss restore checks.
                R.id.radio_btn_zero, 0 -> {
                    startDate = null
                    endDate = null
                }
            }
        }
        // These lookups only set the option labels; the ids themselves are handled by the listener
        // above.
        val filterOneWeek = sheetView?.findViewById<RadioButton>(
            R.id.radio_btn_one
        )
        val filterTwoWeeks = sheetView?.findViewById<RadioButton>(
            R.id.radio_btn_two
        )
        val filterCustom =
            sheetView?.findViewById<RadioButton>(R.id.radio_btn_three)
        val filterOneMonth = sheetView?.findViewById<RadioButton>(
            R.id.radio_btn_1_month
        )
        val filter3Months =
            sheetView?.findViewById<RadioButton>(R.id.radio_btn_3_months)
        tvHeading?.text = getString(R.string.filter)
        filterOneWeek?.text = getString(R.string.last_7_days)
        filterTwoWeeks?.text = getString(R.string.last_14_days)
        filterOneMonth?.text = getString(R.string.last_1_month)
        filter3Months?.text = getString(R.string.last_3_months)
        filterCustom?.text = getString(R.string.custom_date)
        // Saves the batch selection, opens the start picker with this button's id and closes the
        // sheet; the dismiss listener re-checks the stored selectedTimeFilter, so the custom
        // option becomes the applied one only after an end date is picked.
        filterCustom?.setOnClickListener {
            batchesAdapter?.getSelectedIds()?.let { ids -> savedBatchIds.addAll(ids) }

            showStartDatePicker(it.id)
            filterBottomSheet.dismiss()
        }
        // Re-checks the applied option when the section is built; checking fires the listener
        // above, so a preset's startDate is recomputed.
        try {
            radioGroup?.check(selectedTimeFilter)
        } catch (ex: Exception) {
            DrawableHelper.logException(ex)
        }
    }


    /**
     * The view-more link shows only for more than 5 courses; a null course name throws through the
     * !!.
     */
    override fun onCoursesLoaded(courses: ArrayList<CourseModel>) {
        tvCoursesViewMore?.visibility =
            if (courses.size > 5) View.VISIBLE else View.GONE
        tvCoursesViewMore?.text = getString(R.string.view_more)

        val coursesList = ArrayList<MyBottomSheetDTO>(courses.size)

        for (course in courses) {
            // Each item keeps the course id, which is what getSelectedIds later returns.
            coursesList.add(MyBottomSheetDTO(course.name!!, null, course.id))
        }
        coursesAdapter?.setItems(coursesList)
    }


    /**
     * Sends only applied state: the batch and course id sets, the date bounds and the test-type
     * codes 1 and 2.
     */
    fun loadAssignments() {
        presenter.getAssignments(
            metaData?.userId ?: -1,
            tab!!.tabCategory,
            appliedBatchIds,
            appliedCourseIds,
            startDate,
            endDate,
            appliedTestTypes
        )
    }


    /**
     * The event name goes under the "ACTION" key; a missing user id is sent as -1.
     */
    private fun trackEvent(eventName: String) {
        val userId = metaData?.userId ?: -1
        val params: HashMap<String, Any> = HashMap()
        params["ACTION"] = eventName
        AnalyticsTracker.sendEvent(requireContext(), params, userId)

    }

    @SuppressLint("SetTextI18n")
    fun setupCoursesSection() {
        // The !! throws if the sheet lacks the courses layout.
        sheetView?.findViewById<LinearLayout>(R.id.courses_layout)!!.visibility =
            View.VISIBLE
        val selectAll = sheetView?.findViewById<TextView>(R.id.tv_courses_select_all)
        // Passes the label itself so the handler can flip its text right away.
        selectAll?.setOnClickListener {
            onCoursesSelectAllClicked(selectAll, it)
        }
        // Keeps the select-all label and the count line in step with selections made row by row in
        // the adapter.
        coursesAdapter?.setListener(object : FilterAdapter.Listener {
            override fun onSelectAllChanged(isAllSelected: Boolean) {
                allCoursesSelected = isAllSelected
                if (isAllSelected) {
                    selectAll?.text = getString(R.string.unselect_all)
                } else {
                    selectAll?.text = getString(R.string.select_all)
                }
            }

            override fun onSelectedCountChanged(count: Int) {
                coursesCountView?.text =
                    FormatUtils.selectedCoursesText(requireContext(), count)
            }
        })
        rvCourses = sheetView?.findViewById(R.id.rv_courses)
        // Nested scrolling is off so the list scrolls with the sheet rather than on its own.
        rvCourses?.isNestedScrollingEnabled = false
        rvCourses?.adapter = coursesAdapter
        tvCoursesViewMore = sheetView?.findViewById<TextView>(R.id.tv_courses_view_more_less)!!
        tvCoursesViewMore?.setOnClickListener {
            toggleCoursesViewMore(it)
        }

        // Replaces the sheet's earlier show listener, so it expands the sheet too. On show, the
        // course list is reset to the applied course ids.
        filterBottomSheet.setOnShowListener {
            filterBottomSheet.behavior.state = BottomSheetBehavior.STATE_EXPANDED
            onCoursesFilterDismissed(selectAll, it)
        }

    }

    /**
     * The view-more link shows only for more than 5 batches; a null batch name throws through the
     * !!.
     */
    override fun onBatchesLoaded(batches: ArrayList<BatchProgressModel>) {
        tvBatchesViewMore?.visibility =
            if (batches.size > 5) View.VISIBLE else View.GONE
        tvBatchesViewMore?.text = getString(R.string.view_more)

        val batchList = ArrayList<MyBottomSheetDTO>(batches.size)

        for (batch in batches) {
            batchList.add(MyBottomSheetDTO(batch.name!!, null, batch.batchId))
        }

        batchesAdapter?.setItems(batchList)

        // Runs the section setup again each time batches arrive, for a tab that filters by batches,
        // which reattaches all of its listeners.
        if (filterTypes?.containsKey("Batches")!!) setupBatchesSection()
    }


    @SuppressLint("SetTextI18n", "InflateParams")
    fun setupBatchesSection() {
        // The !! throws if the sheet lacks the batches layout.
        sheetView?.findViewById<LinearLayout>(R.id.batches_layout)!!.visibility =
            View.VISIBLE

        val selectAll = sheetView?.findViewById<TextView>(R.id.tv_select_all)
        selectAll?.setOnClickListener {
            onBatchesSelectAllClicked(selectAll, it)
        }
        // Same wiring as the course section, with the batch label, count text and flag.
        batchesAdapter?.setListener(object : FilterAdapter.Listener {
            override fun onSelectAllChanged(isAllSelected: Boolean) {
                allBatchesSelected = isAllSelected
                if (isAllSelected) {
                    selectAll?.text = getString(R.string.unselect_all)
                } else {
                    selectAll?.text = getString(R.string.select_all)
                }
            }

            override fun onSelectedCountChanged(count: Int) {
                batchesCountView?.text =
                    FormatUtils.selectedBatchesText(requireContext(), count)
            }
        })
        rvBatches = sheetView?.findViewById(R.id.rv_Batches)
        rvBatches?.isNestedScrollingEnabled = false
        rvBatches?.adapter = batchesAdapter
        // The !! throws if the sheet lacks the view-more view.
        tvBatchesViewMore = sheetView?.findViewById<TextView>(R.id.tv_view_more_less)!!
        tvBatchesViewMore!!.setOnClickListener {
            toggleBatchesViewMore(it)
        }

        // This show listener replaces any set before it. When both sections exist, setupFilters
        // builds batches last, so this one is kept; it expands the sheet and resets the courses too.
        filterBottomSheet.setOnShowListener {
            filterBottomSheet.behavior.state = BottomSheetBehavior.STATE_EXPANDED
            // The course reset only runs for a tab with a course filter, since its select-all view
            // is visible only then.
            if (filterTypes?.containsKey("Course")!!)
                onCoursesFilterDismissed(sheetView?.findViewById(R.id.tv_courses_select_all), it)
            onBatchesFilterDismissed(selectAll, it)
        }

        // Same effect as the close listener set in inflateFilterSheet.
        closeIcon?.setOnClickListener {
            filterBottomSheet.dismiss()
        }
    }

    override fun showRefreshing() {
        val layout =
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        // Starts the spinner only if it is not already running.
        if (!layout.isRefreshing) layout.isRefreshing = true
    }


    fun loadBatchesPage() {
        presenter.getBatches(metaData?.userId ?: -1, batchesPage)
    }

    fun loadCoursesPage() {
        presenter.getCourses(metaData?.userId ?: -1, coursesPage)
    }

    private val batchesCountView: TextView?
        get() = tvBatchesCount


    private val coursesCountView: TextView?
        get() = tvCoursesCount

    /**
     * Stops paging in the adapter and shows the empty view; canLoadMore stays false afterwards.
     */
    override fun onLastPageReached() {
        canLoadMore = false
        updateEmptyState(false)
        assignmentAdapter?.stopLoadMore()
    }

    /**
     * Helpers run through Handler posts from the select-all handlers.
     */
    private fun selectAllCourses() {
        coursesAdapter?.selectAll()
    }

    private fun deselectAllCourses() {
        coursesAdapter?.deselectAll()
    }

    private fun selectAllBatches() {
        batchesAdapter?.selectAll()
    }

    private fun deselectAllBatches() {
        batchesAdapter?.deselectAll()
    }

    override fun onAssignmentClicked(assignmentModel: AssignmentModel) {
        val deepLinkModel = assignmentModel.deeplink
        // Rows without a deeplink ignore the click.
        if (deepLinkModel != null) AppNavigator.openDeeplink(requireContext(), deepLinkModel)
    }

    override fun hideRefreshing() {
        val swipeRefreshLayout =
            view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing) swipeRefreshLayout.isRefreshing = false
    }


    /**
     * Only forwards to assignmentAdapter.setLoading; it does nothing while the adapter is still
     * null.
     */
    fun setEmptyViewVisible(visible: Boolean) {
        assignmentAdapter?.setLoading(visible)
    }

    @SuppressLint("SetTextI18n")
    override fun onAssignmentsLoaded(assignments: ArrayList<AssignmentModel>) {
        // true shows the list and hides the empty view before the new items go in.
        updateEmptyState(true)
        assignmentAdapter?.setItems(assignments)
    }


    override fun onMoreAssignmentsLoaded(assignments: ArrayList<AssignmentModel>) {
        updateEmptyState(true)
        // Uses setItems, like the first page, so the adapter's list is replaced by this batch.
        assignmentAdapter?.setItems(assignments)
    }

    private fun reloadAssignments() {
        // The fetch is unfiltered, and the lines after it clear the controls and applied state, so
        // no filter survives a pull-to-refresh.
        presenter.fetchAssignments(metaData?.userId ?: -1, tab!!.tabCategory)
        resetFilterViews()
        clearFilterState()
        refreshed = true
        setEmptyViewVisible(false)
        // Once the last page was reached, the empty view is shown again.
        if (!canLoadMore) updateEmptyState(false)
    }


    private fun showFilterSheet() {
        // Logs the click event before the sheet opens.
        trackEvent("ProfileAssignmentFilterClick")
        filterBottomSheet.show()
    }

    /**
     * Counts as active if any batch, course or test type is applied, or any time option id other
     * than the no-date option is stored. This also shows or hides the adapter's loader as a side
     * effect.
     */
    fun hasActiveFilters(): Boolean {
        // Example: after Apply with no time option checked, selectedTimeFilter is -1 and counts as
        // inactive, while a preset id counts as active.
        val hasFilters =
            ((appliedBatchIds.size > 0
                    || (selectedTimeFilter > 0 && selectedTimeFilter != R.id.radio_btn_zero)
                    || appliedCourseIds.size > 0
                    || appliedTestTypes.size > 0))
        setEmptyViewVisible(hasFilters)
        return hasFilters
    }

    fun resetFilterViews() {
        // Unchecking the boxes fires their change listeners, which drop 1 and 2 from
        // tempTestTypes.
        batchesAdapter?.clearSelection()
        coursesAdapter?.clearSelection()
        chkOffline?.isChecked = false
        chkOffline?.isSelected = false
        chkOnline?.isChecked = false
        chkOnline?.isSelected = false
        try {
            // clearCheck reports -1 to the radio listener, which matches no branch, so startDate
            // and endDate keep their values until Apply or clearFilterState.
            radioGroup?.clearCheck()
        } catch (ex: Exception) {
            DrawableHelper.logException(ex)
        }
    }


    /**
     * Clears appliedCourseIds too. Resets the pending-clear flag so the next Apply does not
     * clear again.
     */
    fun clearFilterState() {
        // Dates are nulled too, so the next load after this has no range.
        selectedCourseIds.clear()
        appliedCourseIds.clear()

        appliedBatchIds.clear()

        appliedTestTypes.clear()

        selectedTimeFilter = 0

        clearPending = false

        startDate = null
        endDate = null
    }

    /**
     * The picker opens on today's date; only the year, month and day of startCalendar change, so
     * its time of day stays as it was.
     */
    private fun showStartDatePicker(selectedTimeFrameBtnId: Int) {
        val fragment = DatePickerDialogFragment()

        // title of the dialog
        fragment.setTitle(getString(R.string.start_date))

        val calendar = Calendar.getInstance()
        // presently selected date
        fragment.setDate(
            calendar[Calendar.YEAR], calendar[Calendar.MONTH],
            calendar[Calendar.DAY_OF_MONTH]
        )

        // start date can be selected from even yearsh ago
        fragment.setMinDate(0)

        // cannot select a start date greater than the present time
        fragment.setMaxDate(System.currentTimeMillis())

        fragment.setOnDateSetListener { year, month, day ->
            startCalendar?.set(Calendar.YEAR, year)
            startCalendar?.set(Calendar.MONTH, month)
            startCalendar?.set(Calendar.DAY_OF_MONTH, day)
            // now as the start date has been selected
            // show the dialog to select end date
            showEndDatePicker(selectedTimeFrameBtnId)
        }

        // The !! throws if the fragment is not attached to a FragmentManager.
        fragment.show(fragmentManager!!, DatePickerDialogFragment.TAG)
    }

    private fun showEndDatePicker(selectedTimeFrameBtnId: Int) {
        val endDateFragment = DatePickerDialogFragment()

        // title of the dialog
        endDateFragment.setTitle(getString(R.string.end_date))

        val calendar = Calendar.getInstance()
        // presently selected date
        endDateFragment.setDate(
            calendar[Calendar.YEAR], calendar[Calendar.MONTH],
            calendar[Calendar.DAY_OF_MONTH]
        )

        // cannot select an end date less than the selected start date
        endDateFragment.setMinDate(startCalendar!!.timeInMillis)

        // cannot select an end date greater than the present time
        endDateFragment.setMaxDate(System.currentTimeMillis())

        endDateFragment.setOnDateSetListener { year, month, day ->
            endCalendar?.set(Calendar.YEAR, year)
            endCalendar?.set(Calendar.MONTH, month)
            endCalendar?.set(Calendar.DAY_OF_MONTH, day)
            // even the end date has been selected
            // relode assignments with the new start and end dates
            startDate = dateFormat?.format(startCalendar?.time)
            endDate = dateFormat?.format(endCalendar?.time)
            // Stores the custom button's id, which counts as an active filter in hasActiveFilters.
            selectedTimeFilter = selectedTimeFrameBtnId
            setEmptyViewVisible(true)
            // Loads straight away without Apply, so the applied batch, course and test-type sets
            // stay as they were.
            loadAssignments()
        }

        // The !! throws if the fragment is not attached to a FragmentManager.
        endDateFragment.show(fragmentManager!!, DatePickerDialogFragment.TAG)
    }

    /**
     * Called from the sheet's show listener; it resets the batch list, label and count to the
     * applied ids, dropping unapplied picks.
     */
    private fun onBatchesFilterDismissed(selectAll: TextView?, dialog: DialogInterface){
        if (allBatchesSelected) {
            selectAll?.text = getString(R.string.deselect_all)
        } else {
            selectAll?.text = getString(R.string.select_all)
        }

        batchesAdapter?.clearSelection()
        batchesAdapter?.setSelectedIds(appliedBatchIds)
        // The !! throws if batchesAdapter is null; when it reports isShowingAll, refreshViewMore
        // is called before the label goes back to the view-more text.
        if (batchesAdapter?.isShowingAll!!) batchesAdapter?.refreshViewMore()
        try {
            // Also puts the time option back to the applied one whenever batches are reset on
            // show.
            radioGroup?.check(selectedTimeFilter)
        } catch (ex: Exception) {
            DrawableHelper.logException(ex)
        }
        tvBatchesViewMore?.text = getString(R.string.view_more)
        batchesCountView?.text =
            FormatUtils.selectedBatchesText(requireContext(), appliedBatchIds.size)
    }

    /**
     * The flag and label change at once, while the adapter change is posted with Handler() on this
     * thread's looper and runs after the click returns.
     */
    private fun onCoursesSelectAllClicked(selectAll: TextView?, view: View) {
        if (allCoursesSelected) {
            Handler().post {
                deselectAllCourses()
            }
            selectAll?.text = getString(R.string.select_all)
            allCoursesSelected = false
        } else {
            Handler().post {
                selectAllCourses()
            }
            selectAll?.text = getString(R.string.deselect_all)
            allCoursesSelected = true
        }
    }

    /**
     * Same reset as onBatchesFilterDismissed for courses, minus the time option; the !! on
     * isShowingAll throws if coursesAdapter is null.
     */
    fun onCoursesFilterDismissed(selectAll: TextView?, dialog: DialogInterface){
        if (allCoursesSelected) {
            selectAll?.text = getString(R.string.deselect_all)
        } else {
            selectAll?.text = getString(R.string.select_all)
        }

        coursesAdapter?.clearSelection()
        coursesAdapter?.setSelectedIds(appliedCourseIds)
        if (coursesAdapter?.isShowingAll!!) coursesAdapter?.refreshViewMore()
        tvCoursesViewMore?.text = getString(R.string.view_more)
        coursesCountView?.text =
            FormatUtils.selectedCoursesText(requireContext(), appliedCourseIds.size)

    }

    /**
     * Example: with nothing applied and the zero option stored, hasActiveFilters is false, so both
     * bounds are nulled before loading.
     */
    fun refreshAssignments() {
        if (!hasActiveFilters()) {
            startDate = null
            endDate = null
        }
        loadAssignments()
    }

    private fun toggleCoursesViewMore(view: View) {
        // Branches on the literal "VIEW MORE", so the label turns to view-less only when it reads
        // exactly that text.
        if (tvCoursesViewMore?.text.toString() == "VIEW MORE") {
            tvCoursesViewMore?.text = getString(R.string.view_less)
        } else {
            tvCoursesViewMore?.text = getString(R.string.view_more)
        }
        coursesAdapter?.refreshViewMore()
    }

    private fun toggleBatchesViewMore(view: View) {
        // Same literal check as the course toggle; the !! throws if the view was not found.
        if (tvBatchesViewMore!!.text.toString() == "VIEW MORE") {
            tvBatchesViewMore?.text = getString(R.string.view_less)
        } else {
            tvBatchesViewMore?.text = getString(R.string.view_more)
        }
        batchesAdapter?.refreshViewMore()
    }

    /**
     * Same flow as onCoursesSelectAllClicked, but the !! throws if the label is null.
     */
    private fun onBatchesSelectAllClicked(selectAll: TextView?, view: View){
        if (allBatchesSelected) {
            Handler().post {
                deselectAllBatches()
            }
            selectAll!!.text = getString(R.string.select_all)
            allBatchesSelected = false
        } else {
            Handler().post {
                selectAllBatches()
            }
            selectAll!!.text = getString(R.string.deselect_all)
            allBatchesSelected = true
        }
    }

}
