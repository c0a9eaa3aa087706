/*
 * Drives the batch picker against a local backend that answers the batch request with three
 * batches, checking the request's limit, the circle drawable that marks each row's selection, the
 * select-all box, and the ids handed back when the picker is done.
 */
package app.batch.select

import android.app.Activity
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import backend.BackendStandIn
import co.lynde.ukfcw.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testutil.answer
import testutil.backend
import testutil.waitUntil

@RunWith(RobolectricTestRunner::class)
class BatchSelectActivityTest {
    private lateinit var server: BackendStandIn

    /**
     * Shuts the backend down after each test.
     */
    @After
    fun close() = server.close()

    @Test
    fun circlesFlipSelectAllSetsEveryBatchAndDoneHandsBackTheChosen() {
        server = backend(answer("GET", "/batches", body = """{"batchesList":[{"id":1,"name":"A"},{"id":2,"name":"B"},{"id":3,"name":"C"}]}"""))
        val screen = Robolectric.buildActivity(BatchSelectActivity::class.java).setup().get()
        // The list loads asynchronously, so the test waits for all three rows before touching
        // them.
        waitUntil { screen.adapter.itemCount == 3 }
        val rv = screen.findViewById<RecyclerView>(R.id.rvBatches)
        // Measuring and laying out the list on each lookup makes the recycler bind a holder for
        // the asked position.
        fun circle(i: Int) = rv.also { it.measure(0, 0); it.layout(0, 0, 480, 2000) }.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<android.view.View>(R.id.rl_selected)
        fun drawn(i: Int) = shadowOf(circle(i).background).createdFromResId
        // The first request must ask for up to 100 batches.
        assertEquals("100", server.requests[0].query("limit"))
        assertEquals(R.drawable.shape_circle_filled_white_gray_outline, drawn(1))

        circle(1).performClick()
        assertEquals(listOf(false, true, false), screen.adapter.batchList.map { it.isSelected })
        assertEquals(R.drawable.shape_circle_filled_green, drawn(1))
        circle(1).performClick()
        assertEquals(R.drawable.shape_circle_filled_white_gray_outline, drawn(1))

        screen.findViewById<CheckBox>(R.id.cbSelectAll).performClick()
        assertEquals(listOf(true, true, true), screen.adapter.batchList.map { it.isSelected })
        assertEquals(R.drawable.shape_circle_filled_green, drawn(2))
        // With all three selected, clicking the first circle unselects it, so done returns batches
        // 2 and 3.
        circle(0).performClick()
        screen.findViewById<android.view.View>(R.id.btnDone).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals(arrayListOf(2, 3), shadowOf(screen).resultIntent.getIntegerArrayListExtra(BatchSelectActivity.PARAM_SELECTED_BATCH_IDS))
    }
}
