/*
 * Tests the assignments tab of StudentProfileActivity for profile 5. The list loads from
 * /profile/5/assignments in pages by offset. A filter sheet, opened by tapping the list's first
 * row, narrows the list by date range, test type, batches and courses, and the Tab's filter names
 * decide which sheet sections show. Helpers build list pages, open the screen, tap RecyclerView
 * rows with the main looper idled, and compute dates some days back. The tests trace the URL query
 * each apply sends, what refresh and clear-all reset, paging, empty states, and opening an
 * assignment's deeplink.
 */
package app.ui.profile.assignment

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.grow.GrowActivity
import app.ui.profile.StudentProfileActivity
import co.classplus.app.data.model.studentprofile.MetaData
import co.classplus.app.data.model.studentprofile.SubTabFilter
import co.classplus.app.data.model.studentprofile.Tab
import co.lynde.ukfcw.R
import edu.school.app.ui.screens.dialogs.datepicker.DatePickerDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testutil.answer
import testutil.backend
import testutil.waitUntil
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class AssignmentListFragmentTest {
    private val path = "/profile/5/assignments"
    /**
     * The four section names; a Tab built from all of them shows every section of the sheet.
     */
    private val allFilters = listOf("dateRange", "testType", "batchIdColl", "courses")

    /**
     * Builds {"data":[...]} with count items numbered from `from`, and key and id pick the field
     * names. Every item links to the GROW screen. For example, list("C", 11, 2, "name") gives ids
     * 11 and 12 named C11 and C12.
     */
    private fun list(prefix: String, from: Int, count: Int, key: String = "title", id: String = "id") =
        """{"data":${(from until from + count).joinToString(",", "[", "]") { """{"$id":$it,"$key":"$prefix$it","deeplink":{"screen":"GROW"}}""" }}}"""

    /**
     * A page answer tied to its offset through the query map.
     */
    private fun assignments(body: String, offset: Int = 0) = answer("GET", path, body = body, query = mapOf("offset" to "$offset"))
    /**
     * Batches get batchId 1..count.
     */
    private fun batches(count: Int) = answer("GET", "/profile/5/batches", body = list("B", 1, count, "name", "batchId"))
    /**
     * Courses start at id 11, so the second course has id 12.
     */
    private fun courses(count: Int) = answer("GET", "/profile/5/courses", body = list("C", 11, count, "name"))

    @Before
    fun reset() {
        // selectedTimeFilter is reached through the class rather than an instance, so it outlives
        // each test. Setting it to 0 keeps a date pick from one test out of the next.
        AssignmentListFragment.selectedTimeFilter = 0
    }

    /**
     * Tab id 3 is the value later seen as the tab query, and each filter name becomes a
     * SubTabFilter.
     */
    private fun open(filters: List<String> = allFilters): StudentProfileActivity = Robolectric.buildActivity(StudentProfileActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), StudentProfileActivity::class.java)
            .putExtra(StudentProfileActivity.PARAM_META_DATA, MetaData(5, "Asha"))
            .putExtra(StudentProfileActivity.PARAM_TAB, Tab(3, filters.mapTo(ArrayList()) { SubTabFilter(it) }))).setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Scrolling and idling binds the row before the lookup; the !! fails if the position never
     * gets a view holder.
     */
    private fun RecyclerView.tap(position: Int) {
        scrollToPosition(position)
        idle()
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    /** Opens the filter sheet from the list's filter entry. */
    private fun sheet(screen: StudentProfileActivity): DialogInterface {
        // Row 0 of the list is the filter entry, so the adapter holds one item more than the pages
        // returned.
        screen.findViewById<RecyclerView>(R.id.rv_assignment)!!.tap(0)
        return ShadowDialog.getLatestDialog()
    }

    private fun <T : View> DialogInterface.view(id: Int): T = (this as android.app.Dialog).findViewById(id)!!

    /**
     * The local date `days` before today, formatted as yyyy-MM-dd to match the startDate sent.
     */
    private fun daysBack(days: Int) = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        .format(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -days) }.time)

    @Test
    fun listsTheTabThenRefreshClearsFiltersAndShowsEmptyState() {
        // Three answers are queued for the path, for the first load, the filtered reload and the
        // refresh, and the last returns no items.
        backend(assignments(list("A", 0, 2)), assignments(list("A", 0, 2)), assignments("""{"data":[]}"""), batches(0), courses(0)).use { server ->
            val screen = open()
            val rv = screen.findViewById<RecyclerView>(R.id.rv_assignment)!!
            // Two assignments plus the filter entry make 3.
            waitUntil { rv.adapter?.itemCount == 3 }
            assertEquals("3", server.requestsTo("GET", path).single().query("tab"))

            val sheet = sheet(screen)
            sheet.view<View>(R.id.chk_onlinetest).performClick()
            sheet.view<View>(R.id.btn_apply_payment_filter).performClick()
            waitUntil { server.requestsTo("GET", path).size == 2 }
            // Checking online test sends testTypes=1.
            assertEquals("1", server.requestsTo("GET", path)[1].query("testTypes"))

            screen.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)!!.let {
                // The listener field is read by reflection so onRefresh runs without a swipe
                // gesture.
                val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
                (field.get(it) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
            }
            waitUntil { server.requestsTo("GET", path).size == 3 && screen.findViewById<View>(R.id.empty_view)!!.visibility == View.VISIBLE }
            // Refresh drops the testTypes filter from the request.
            assertNull(server.requestsTo("GET", path)[2].query("testTypes"))
            assertEquals(View.GONE, rv.visibility)
            // With no filter left, the empty state shows the not-submitted text.
            assertEquals(screen.getString(R.string.studentnotSubmittedAssignments), screen.findViewById<TextView>(R.id.empty_view_text)!!.text.toString())
            // The refresh also unchecks the sheet's online test box.
            assertFalse(sheet.view<android.widget.CheckBox>(R.id.chk_onlinetest).isChecked)
        }
    }

    @Test
    fun aFilteredLastPageEndsTheLoaderAndAnEmptyOneClearsTheRows() {
        // An answer tied to offset 0 and one testTypes value.
        val byType = { type: String, body: String -> answer("GET", path, body = body, query = mapOf("offset" to "0", "testTypes" to type)) }
        // Unfiltered pages hold 20 items and then 5 at offset 20. Filtered by type 1 there are 2
        // items, and by type 2 there are none.
        backend(byType("1", list("F", 0, 2)), byType("2", """{"data":[]}"""), assignments(list("A", 0, 20)), assignments(list("A", 20, 5), 20),
            batches(0), courses(0)).use { server ->
            val screen = open()
            val rv = screen.findViewById<RecyclerView>(R.id.rv_assignment)!!
            // 25 assignments plus the filter entry make 26.
            waitUntil { rv.adapter?.itemCount == 26 }
            sheet(screen).let { it.view<View>(R.id.chk_onlinetest).performClick(); it.view<View>(R.id.btn_apply_payment_filter).performClick() }
            // Three rows: the filter entry and the two filtered assignments.
            waitUntil { server.requestsTo("GET", path).size == 3 && rv.adapter?.itemCount == 3 }
            sheet(screen).let {
                // Unchecks online and checks offline, so testTypes becomes 2.
                it.view<View>(R.id.chk_onlinetest).performClick(); it.view<View>(R.id.chk_offlinetest).performClick()
                it.view<View>(R.id.btn_apply_payment_filter).performClick()
            }
            waitUntil { server.requestsTo("GET", path).size == 4 && screen.findViewById<View>(R.id.empty_view)!!.visibility == View.VISIBLE }
            // With a filter applied, the empty state shows the no-results text instead.
            assertEquals(screen.getString(R.string.your_filters_returned_no_results), screen.findViewById<TextView>(R.id.empty_view_text)!!.text.toString())
            // Only the filter entry remains.
            assertEquals(1, rv.adapter!!.itemCount)
        }
    }

    @Test
    fun sheetShowsOnlyTheTabsSections() {
        backend(assignments(list("A", 0, 1)), batches(2), courses(2)).use {
            // With only batchIdColl, the sheet shows the batches section alone.
            val screen = open(listOf("batchIdColl"))
            // Waits for three requests, assignments, batches and courses, even though the courses
            // section is hidden here.
            waitUntil { it.requests.size == 3 }
            idle()
            val sheet = sheet(screen)
            assertEquals(View.VISIBLE, sheet.view<View>(R.id.batches_layout).visibility)
            listOf(R.id.ll_date, R.id.testTypeHolder, R.id.courses_layout).forEach { id -> assertEquals(View.GONE, sheet.view<View>(id).visibility) }
        }
    }

    @Test
    fun applySendsBatchesCoursesDatesAndTestTypesAndClearAllResets() {
        backend(assignments(list("A", 0, 1)), batches(7), courses(2)).use { server ->
            val screen = open()
            waitUntil { server.requests.size == 3 }
            idle()
            val sheet = sheet(screen)
            val batchRows = sheet.view<RecyclerView>(R.id.rv_Batches)
            // Seven batches exceed the five first listed, so the batches view-more link shows; two
            // courses do not need one.
            assertEquals(View.VISIBLE, sheet.view<View>(R.id.tv_view_more_less).visibility)
            assertEquals(View.GONE, sheet.view<View>(R.id.tv_courses_view_more_less).visibility)
            assertEquals(5, batchRows.adapter!!.itemCount)
            sheet.view<View>(R.id.tv_view_more_less).performClick()
            // View more lists all seven batches.
            assertEquals(7, batchRows.adapter!!.itemCount)
            sheet.view<View>(R.id.tv_select_all).performClick()
            idle()
            // Select all marks all seven batches.
            assertEquals("7 batches selected", sheet.view<TextView>(R.id.tv_batches_count).text.toString())
            // Row 1 is course id 12.
            sheet.view<RecyclerView>(R.id.rv_courses).tap(1)
            sheet.view<View>(R.id.chk_offlinetest).performClick()

            // Each preset radio is picked on a reopened sheet, and apply is clicked on `sheet`, so
            // the test expects reopening to give the same dialog. The startDate sent must equal
            // today minus 7, 14, 30 or 90 days.
            for ((radio, days) in listOf(R.id.radio_btn_one to 7, R.id.radio_btn_two to 14, R.id.radio_btn_1_month to 30, R.id.radio_btn_3_months to 90)) {
                sheet(screen).view<View>(radio).performClick()
                sheet.view<View>(R.id.btn_apply_payment_filter).performClick()
                waitUntil { server.requestsTo("GET", path).last().query("startDate") == daysBack(days) }
            }
            val applied = server.requestsTo("GET", path).last()
            // Sends batch ids 1 to 7 joined by commas, course 12, and offline test type 2.
            assertEquals(listOf("1,2,3,4,5,6,7", "12", "2"), listOf(applied.query("batchIds"), applied.query("courseIds"), applied.query("testTypes")))

            val count = server.requestsTo("GET", path).size
            // Clear all and then apply sends no batchIds, testTypes or startDate.
            sheet(screen).view<View>(R.id.tv_clear_all_button).performClick()
            sheet.view<View>(R.id.btn_apply_payment_filter).performClick()
            waitUntil { server.requestsTo("GET", path).size > count }
            val cleared = server.requestsTo("GET", path).last()
            assertEquals(listOf(null, null, null), listOf(cleared.query("batchIds"), cleared.query("testTypes"), cleared.query("startDate")))
        }
    }

    @Test
    fun closedSheetPicksAndALiftedCourseStayOutOfTheNextLoad() {
        backend(assignments(list("A", 0, 1)), batches(2), courses(2)).use { server ->
            val screen = open(listOf("dateRange", "testType", "courses"))
            val sheet = sheet(screen)
            val courseRows = sheet.view<RecyclerView>(R.id.rv_courses)
            // Waits for the courses list inside the sheet to fill.
            waitUntil { courseRows.adapter!!.itemCount == 2 }
            courseRows.tap(1)
            sheet.view<View>(R.id.btn_apply_payment_filter).performClick()
            waitUntil { server.requestsTo("GET", path).size == 2 }
            // Course 12 was applied.
            assertEquals("12", server.requestsTo("GET", path)[1].query("courseIds"))
            sheet(screen)
            // Picks online test and 7 days, then closes with iv_close without applying.
            listOf(R.id.chk_onlinetest, R.id.radio_btn_one, R.id.iv_close).forEach { sheet.view<View>(it).performClick() }
            idle()
            sheet(screen)
            // Tapping course 12 again deselects it.
            courseRows.tap(1)
            sheet.view<View>(R.id.chk_offlinetest).performClick()
            sheet.view<View>(R.id.btn_apply_payment_filter).performClick()
            waitUntil { server.requestsTo("GET", path).size == 3 }
            val sent = server.requestsTo("GET", path)[2]
            // Only offline type 2 is sent: the closed picks were dropped and the deselected course
            // is gone. Batches stay hidden because this tab has no batchIdColl.
            assertEquals(listOf("2", null, null, View.GONE),
                listOf(sent.query("testTypes"), sent.query("courseIds"), sent.query("startDate"), sheet.view<View>(R.id.batches_layout).visibility))
        }
    }

    @Test
    fun customRangeUsesBothPickersAndLoadsAtOnce() {
        backend(assignments(list("A", 0, 1)), batches(0), courses(0)).use { server ->
            val screen = open()
            waitUntil { server.requests.size == 3 }
            // radio_btn_three opens a start date picker and then an end date picker.
            sheet(screen).view<View>(R.id.radio_btn_three).performClick()
            for (day in listOf(3, 9)) {
                idle()
                // Idling lets the next picker appear, and the newest DatePickerDialogFragment is
                // the one now open.
                val picker = screen.supportFragmentManager.fragments.filterIsInstance<DatePickerDialogFragment>().last().dialog as DatePickerDialog
                // The month is zero-based, so 0 is January.
                picker.updateDate(2026, 0, day)
                picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            }
            // Choosing the end date loads the list at once, with no apply tap.
            waitUntil { server.requestsTo("GET", path).size == 2 }
            val sent = server.requestsTo("GET", path).last()
            assertEquals("2026-01-03" to "2026-01-09", sent.query("startDate") to sent.query("endDate"))
        }
    }

    @Test
    fun pagesLoadUntilTheLastAndAnAssignmentOpensItsDeeplink() {
        // 20 items at offset 0, then 3 at offset 20.
        backend(assignments(list("A", 0, 20)), assignments(list("A", 20, 3), 20), batches(0), courses(0)).use { server ->
            val screen = open()
            val rv = screen.findViewById<RecyclerView>(R.id.rv_assignment)!!
            // 23 assignments plus the filter entry make 24.
            waitUntil { rv.adapter?.itemCount == 24 }
            // Exactly two pages are requested, at offsets 0 and 20.
            assertEquals(listOf("0", "20"), server.requestsTo("GET", path).map { it.query("offset") })
            assertEquals(View.VISIBLE, rv.visibility)
            // Position 22 is assignment A21, because position 0 is the filter entry; it links to
            // GROW.
            rv.tap(22)
            // The GROW deeplink opens GrowActivity.
            assertEquals(GrowActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        }
    }
}
