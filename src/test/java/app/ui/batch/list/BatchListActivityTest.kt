/*
 * Tests the batch picker list. BatchListActivity loads pages of batches from GET /batches and
 * shows them in a RecyclerView. Small JSON builders make batches with a chosen number of students
 * and an optional label. The tests check row contents, paging by offset, replacing rows through
 * updateBatches, returning the tapped batch as the activity result, and reloading after a failed
 * first load.
 */
package app.ui.batch.list

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import backend.BackendStandIn
import co.classplus.app.data.model.batchV2.BatchesListingModel
import co.lynde.ukfcw.R
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testutil.answer
import testutil.backend
import testutil.waitUntil

@RunWith(RobolectricTestRunner::class)
class BatchListActivityTest {
    /**
     * lateinit: each test assigns it before building the activity, and close() would throw
     * UninitializedPropertyAccessException if one did not.
     */
    private lateinit var server: BackendStandIn

    @After
    fun close() = server.close()

    /**
     * Builds a JSON array of n students with ids 1..n named S1..Sn. For example, n = 2 gives two
     * entries, and n = 0 gives [].
     */
    private fun students(n: Int) = (1..n).joinToString(",", "[", "]") { """{"id":$it,"name":"S$it"}""" }
    /**
     * Every batch reports currentStudentsCount 25, whatever its students list holds, so the count
     * text does not follow the list size.
     */
    private fun batch(id: Int, students: Int = 0, label: String = "") =
        """{"id":$id,"name":"B$id","labelDesc":"$label","currentStudentsCount":25,"students":${students(students)}}"""
    /**
     * Wraps the batch objects as {"batchesList":[...]}; with no arguments the list is empty.
     */
    private fun page(vararg batches: String) = batches.joinToString(",", """{"batchesList":[""", "]}")

    private fun BatchListActivity.rv() = findViewById<RecyclerView>(R.id.rvBatches)
    /**
     * Measuring, then laying out at 480 by 20000 px, lets the RecyclerView bind rows far down the
     * list. findViewHolderForAdapterPosition returns null for an unbound row, and the !! would
     * then throw.
     */
    private fun BatchListActivity.row(i: Int) = rv().also { it.measure(0, 0); it.layout(0, 0, 480, 20000) }.findViewHolderForAdapterPosition(i)!!.itemView
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun rowsShowNameLabelAvatarsCountAndSpacerAndPagesAppend() {
        // Batch 0 has 4 students and the label Morning. The others get it % 3 students, so batch 1
        // has 1, batch 2 has 2 and batch 3 has 0.
        val first = Array(20) { batch(it, students = if (it == 0) 4 else it % 3, label = if (it == 0) "Morning" else "") }
        // Twenty batches fill the first page (offset 0, limit 20). The second answer is tied to
        // offset 20 and holds batches 20 and 21.
        server = backend(answer("GET", "/batches", body = page(*first), query = mapOf("offset" to "0", "limit" to "20")),
            answer("GET", "/batches", body = page(batch(20), batch(21)), query = mapOf("offset" to "20")))
        val screen = Robolectric.buildActivity(BatchListActivity::class.java).setup().get()
        waitUntil { screen.adapter.itemCount == 20 }

        val full = screen.row(0)
        assertEquals(listOf("B0", "Morning", "25 students"), listOf(R.id.tvBatchName, R.id.tvLabelDesc, R.id.tvStudentsCount).map { full.text(it) })
        // Row 0 has four students but only three avatar slots, and the third slot is described as
        // S3.
        assertEquals(listOf(true, true, true), listOf(R.id.ivStudentFirst, R.id.ivStudentSecond, R.id.ivStudentThird).map { full.shown(it) })
        assertEquals("S3", full.findViewById<View>(R.id.ivStudentThird).contentDescription)
        assertEquals(listOf(false, false), listOf(R.id.layoutStatus, R.id.layoutAdd).map { full.shown(it) })
        val one = screen.row(1)
        assertEquals(listOf(true, false, false), listOf(R.id.ivStudentFirst, R.id.ivStudentSecond, R.id.ivStudentThird).map { one.shown(it) })
        val none = screen.row(3)
        // Row 3 has no label and no students, so the label, avatars and count are hidden. Its
        // spacer is hidden too, because it is not the last row.
        assertEquals(listOf(false, false, false, false), listOf(R.id.tvLabelDesc, R.id.ivStudentFirst, R.id.tvStudentsCount, R.id.lastItemSpacer).map { none.shown(it) })
        // The spacer shows on the last row, and row 19 is last until the next page arrives.
        assertTrue(screen.row(19).shown(R.id.lastItemSpacer))

        // Scrolling to the last row makes the screen load the page at offset 20, which brings the
        // count to 22 and moves the spacer to row 21.
        screen.rv().scrollToPosition(19)
        waitUntil { screen.adapter.itemCount == 22 }
        assertEquals("B21", screen.row(21).text(R.id.tvBatchName))
        assertEquals(listOf(false, true), listOf(19, 21).map { screen.row(it).shown(R.id.lastItemSpacer) })
        screen.rv().scrollToPosition(21)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Scrolling to the new end made no third request.
        assertEquals(2, server.requestsTo("GET", "/batches").size)

        // Passing true replaces all 22 rows with the single batch 50 instead of appending it.
        screen.adapter.updateBatches(arrayListOf(Gson().fromJson(batch(50), BatchesListingModel.BatchNew::class.java)), true)
        assertEquals(1, screen.adapter.itemCount)
        assertEquals("B50", screen.row(0).text(R.id.tvBatchName))
    }

    @Test
    fun tappingARowHandsTheBatchBack() {
        server = backend(answer("GET", "/batches", body = page(batch(7), batch(8))))
        val screen = Robolectric.buildActivity(BatchListActivity::class.java).setup().get()
        waitUntil { screen.adapter.itemCount == 2 }
        // Row 1 is batch 8. The tap finishes the activity with RESULT_OK and puts the batch id
        // under PARAM_BATCH_ID; 0 below is only the default for a missing extra.
        screen.row(1).findViewById<View>(R.id.layoutBatchItem).performClick()
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals(8, shadowOf(screen).resultIntent.getIntExtra(BatchListActivity.PARAM_BATCH_ID, 0))
    }

    @Test
    fun failedLoadIsRetried() {
        // The first answer fails with 500; the second returns one batch.
        server = backend(answer("GET", "/batches", 500, """{"message":"Down"}"""), answer("GET", "/batches", body = page(batch(7))))
        val screen = Robolectric.buildActivity(BatchListActivity::class.java).setup().get()
        waitUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { screen.adapter.itemCount == 1 }
        // The retried request is the second one and still asks for offset 0, so a failed first
        // page is reloaded from the start.
        assertEquals("0", server.requestsTo("GET", "/batches")[1].query("offset"))
    }
}
