/*
 * Tests the posters tab of GrowActivity against a local backend. Tags load first, then posters for
 * the selected tag page in by offset, with a limit of 20, into a two-column grid. Scrolling to the
 * end fetches the next page until a page comes back shorter than 20. Pulling to refresh restarts
 * at offset 0, and tapping a tag reloads from that tag. Each test also serves the video filters
 * route, which the screen requests as well.
 */
package app.grow

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.lynde.ukfcw.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import testutil.answer
import testutil.backend
import testutil.waitUntil

@RunWith(RobolectricTestRunner::class)
class PostersFragmentTest {
    /**
     * Tag 7 sits at strip index 1 and tag 1 at index 0. The selection check and the tag tap below
     * rely on these positions.
     */
    private val tags = answer("GET", "/grow/posters/tags", body = """{"marketingFilterTags":[{"id":1,"displayName":"Festivals"},{"id":7,"displayName":"Offers"}]}""")
    private val templates = arrayOf(answer("GET", "/grow/videos/filters", body = "{}"))

    /**
     * Wraps a JSON array of posters in the data field and ties the answer to one tag id and
     * offset.
     */
    private fun posters(tag: Int, offset: Int, body: String) =
        answer("GET", "/grow/posters", body = """{"data":$body}""", query = mapOf("tagId" to "$tag", "offset" to "$offset"))

    @Test
    fun initialTagPostersPageInTwoColumnsThenPagingRefreshAndTagTap() {
        // Tag 7's first page is full at 20 and its second is short at 2, so paging should stop
        // after the second.
        backend(tags, posters(7, 0, items("P", 0, 20)), posters(7, 20, items("P", 20, 2)),
            posters(1, 0, items("F", 0, 1)), *templates).use { server ->
            val grow = openGrow(posterCategory = 7)
            val grid = grow.findViewById<RecyclerView>(R.id.postersRecyclerView)
            val strip = grow.findViewById<RecyclerView>(R.id.tagsRecyclerView)
            waitUntil { grid.adapter?.itemCount == 20 }
            assertEquals(2, (grid.layoutManager as GridLayoutManager).spanCount)
            assertEquals("20", server.requestsTo("GET", "/grow/posters").single().query("limit"))
            // Strip index 1 is tag 7, the preselected one.
            assertTrue(strip.findViewHolderForAdapterPosition(1)!!.itemView.isSelected)

            grid.scrollToEnd()
            waitUntil { grid.adapter?.itemCount == 22 }
            grid.scrollToEnd() // a short page was the last: no more requests
            // Only offsets 0 and 20 were ever asked for, so after the short page the second scroll
            // sent nothing.
            assertEquals(listOf("0", "20"), server.requestsTo("GET", "/grow/posters").map { it.query("offset") })

            grid.scrollToPosition(0) // pulled at the top of the grid
            grow.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).pull()
            // A refresh replaces the 22 loaded posters with the first page again, so the count
            // drops back to 20.
            waitUntil { grid.adapter?.itemCount == 20 }
            assertEquals("0", server.requestsTo("GET", "/grow/posters").last().query("offset"))

            // Tapping tag 1 fetches its posters from offset 0 and replaces the grid with its
            // single item.
            strip.tap(0)
            waitUntil { grid.adapter?.itemCount == 1 }
            val last = server.requestsTo("GET", "/grow/posters").last()
            assertEquals("1" to "0", last.query("tagId") to last.query("offset"))
        }
    }

    @Test
    fun tagErrorShowsLoadingViewInPlaceOfStripAndGrid() {
        backend(answer("GET", "/grow/posters/tags", 500, """{"message":"Tags down"}"""), *templates).use {
            val grow = openGrow()
            // The message from the error body is shown as a toast. The loading view is then shown
            // instead of both the strip and the grid.
            waitUntil { ShadowToast.getTextOfLatestToast() == "Tags down" }
            assertTrue(grow.findViewById<android.view.View>(R.id.loadingView).shown)
            assertFalse(grow.findViewById<android.view.View>(R.id.tagsRecyclerView).shown)
            assertFalse(grow.findViewById<android.view.View>(R.id.postersRecyclerView).shown)
        }
    }

    @Test
    fun failedNextPageKeepsTheGridShown() {
        // Tag 1's first page is full, and its second page at offset 20 fails with 500.
        backend(tags, posters(1, 0, items("P", 0, 20)), answer("GET", "/grow/posters", 500, """{"message":"down"}""",
            mapOf("tagId" to "1", "offset" to "20")), *templates).use {
            val grow = openGrow()
            val grid = grow.findViewById<RecyclerView>(R.id.postersRecyclerView)
            waitUntil { grid.adapter?.itemCount == 20 }
            grid.scrollToEnd()
            waitUntil { ShadowToast.getTextOfLatestToast() == "down" }
            // A failed later page keeps the 20 loaded posters visible, unlike a failed tag
            // request.
            assertTrue(grid.shown)
            assertFalse(grow.findViewById<android.view.View>(R.id.loadingView).shown)
        }
    }

    @Test
    fun emptyTagListShowsTheStripAndAsksNoPosters() {
        // With no tags there is nothing to select, so no poster request goes out, yet the empty
        // strip stays visible.
        backend(answer("GET", "/grow/posters/tags", body = """{"marketingFilterTags":[]}"""), *templates).use { server ->
            val strip = openGrow().findViewById<RecyclerView>(R.id.tagsRecyclerView)
            // Waiting for the adapter shows the tag answer was handled before checking that no
            // posters were requested.
            waitUntil { strip.adapter != null }
            assertTrue(strip.shown)
            assertEquals(0, server.requestsTo("GET", "/grow/posters").size)
        }
    }
}
