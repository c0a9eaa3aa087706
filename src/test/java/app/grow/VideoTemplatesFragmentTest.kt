/*
 * Tests the video templates tab of GrowActivity against a local backend. Filters load first and
 * set the emblem and the category chips. Templates for the chosen category then page in by offset,
 * and a chip tap switches category and logs an analytics event. Tapping a template opens the
 * player, and tapping the emblem opens the user's videos. The later tests pin that a failed later
 * page keeps the list, and that a failure with nothing listed hides the list. They also pin that
 * returning to the screen adds each page only once.
 */
package app.grow

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.classplus.app.data.model.grow.videos.VideoTemplate
import co.classplus.app.ui.tutor.grow.videos.GrowVideoPlayActivity
import co.classplus.app.ui.tutor.grow.videos.MyVideosActivity
import co.lynde.ukfcw.R
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testutil.answer
import testutil.backend
import testutil.waitUntil

@RunWith(RobolectricTestRunner::class)
class VideoTemplatesFragmentTest {
    /**
     * Answers the poster tab's tag request with an empty object. The request counts waited on
     * below include this request.
     */
    private val posters = answer("GET", "/grow/posters/tags", body = "{}")

    /**
     * count feeds both userVideoCount and the sub header text, so the emblem checks can see both.
     * festive is the first category and offers the second.
     */
    private fun filters(count: Int) = answer("GET", "/grow/videos/filters", body = """{"videoFilters":{"userVideoCount":$count,
        "emblem":{"header":"My videos","subHeader":"$count made","color":"#FFFFFF","bgColor":"#000000"},
        "templateCategories":[{"category":"festive","displayName":"Festive"},{"category":"offers","displayName":"Offers"}]}}""")

    /**
     * A non-200 answer passes the body through raw as an error message instead of wrapping it in
     * videoTemplates.
     */
    private fun templates(category: String, offset: Int, body: String, status: Int = 200) = answer("GET", "/grow/videos/templates",
        status, if (status == 200) """{"videoTemplates":$body}""" else body, mapOf("category" to category, "offset" to "$offset"))

    @Test
    fun emblemCategoryTemplatesPagingTapsAndAnalytics() {
        // The offers first page is full and its second page holds one item. The festive category
        // has two templates.
        backend(posters, filters(3), templates("offers", 0, items("O", 0, 20, "title")), templates("offers", 20, items("O", 20, 1, "title")),
            templates("festive", 0, items("F", 0, 2, "title"))).use { server ->
            val grow = openGrow(templateCategory = "offers")
            val list = grow.findViewById<RecyclerView>(R.id.templatesRecycler)!!
            val chips = grow.findViewById<RecyclerView>(R.id.filtersRecycler)!!
            waitUntil { list.adapter?.itemCount == 20 }
            val emblem = grow.findViewById<View>(R.id.emblemContainer)!!
            // With 3 videos made, the emblem is shown; the second test shows it hidden with 0.
            assertTrue(emblem.shown)
            assertEquals("3 made", grow.findViewById<TextView>(R.id.tvSubHeading)!!.text.toString())

            list.scrollToEnd()
            waitUntil { list.adapter?.itemCount == 21 }
            // A full first page of 20 leads to exactly one more request, at offset 20.
            assertEquals(listOf("0", "20"), server.requestsTo("GET", "/grow/videos/templates").map { it.query("offset") })

            // Chip 0 is festive. Tapping it reloads from offset 0 for that category and logs
            // Video_Category selected with the chip's display name.
            chips.tap(0)
            waitUntil { list.adapter?.itemCount == 2 }
            assertEquals("festive", server.requests.last().query("category"))
            val event = FirebaseAnalytics.getInstance(grow).events.last { it.name == "Video_Category selected" }
            assertEquals("Festive", event.params.getString("Category"))

            // Item 1 of festive is F1. The player intent carries both the template and its
            // category.
            list.tap(1)
            val play = shadowOf(grow).nextStartedActivity
            assertEquals(GrowVideoPlayActivity::class.java.name, play.component!!.className)
            assertEquals("F1", play.getParcelableExtra<VideoTemplate>(GrowVideoPlayActivity.PARAM_TEMPLATE)!!.title)
            assertEquals("festive", play.getStringExtra(GrowVideoPlayActivity.PARAM_CATEGORY))

            // Tapping the emblem opens MyVideosActivity and logs a My videos click action.
            emblem.performClick()
            assertEquals(MyVideosActivity::class.java.name, shadowOf(grow).nextStartedActivity.component!!.className)
            assertEquals("My videos click", FirebaseAnalytics.getInstance(grow).events.last().params.getString("ACTION"))
        }
    }

    @Test
    fun noEmblemWithoutVideosAndFailedPageKeepsTheList() {
        // festive is the default category here, and 0 videos keeps the emblem hidden.
        backend(posters, filters(0), templates("festive", 0, items("F", 0, 20, "title")),
            templates("festive", 20, """{"message":"down"}""", 500)).use {
            val grow = openGrow()
            val list = grow.findViewById<RecyclerView>(R.id.templatesRecycler)!!
            waitUntil { list.adapter?.itemCount == 20 }
            assertFalse(grow.findViewById<View>(R.id.emblemContainer)!!.shown)
            list.scrollToEnd()
            // Four requests: the poster tags, the filters and both template pages, the second of
            // which fails.
            waitUntil { it.requests.size == 4 }
            assertFalse(grow.findViewById<View>(R.id.progressContainer)!!.shown)
            // The failed page adds nothing and removes nothing, so the first 20 templates stay
            // listed.
            assertEquals(20, list.adapter?.itemCount)
        }
    }

    @Test
    fun errorsShowTheErrorContainerWhenNothingIsListed() {
        backend(posters, filters(0), templates("festive", 0, """{"message":"down"}""", 500)).use {
            val grow = openGrow()
            // Three requests: the poster tags, the filters and the failing first page.
            waitUntil { it.requests.size == 3 }
            // With nothing listed, the failure shows progressContainer and hides the list.
            waitUntil { grow.findViewById<View>(R.id.progressContainer)!!.shown }
            assertFalse(grow.findViewById<View>(R.id.templatesRecycler)!!.shown)
        }
    }

    @Test
    fun returningToTheScreenAddsEachPageOnceAndAnEmptyLastPageKeepsTheList() {
        backend(posters, filters(0), templates("festive", 0, items("F", 0, 20, "title")),
            templates("festive", 20, items("F", 20, 20, "title")), templates("festive", 40, "[]")).use {
            val grow = openGrow()
            waitUntil { it.requests.size == 3 }
            // Replacing the templates container and popping the back stack tears down and rebuilds
            // the fragment's view, which is the return-to-screen case.
            grow.supportFragmentManager.beginTransaction().replace(R.id.templatesContainer, Fragment()).addToBackStack(null).commit()
            // Idling the main looper lets the replace take effect before the pop.
            shadowOf(Looper.getMainLooper()).idle()
            grow.supportFragmentManager.popBackStack()
            val swipe = { grow.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)!! }
            // Two more requests and a stopped spinner mean the reload on return has settled.
            waitUntil { it.requests.size == 5 && !swipe().isRefreshing }
            val list = grow.findViewById<RecyclerView>(R.id.templatesRecycler)!!
            list.scrollToEnd()
            waitUntil { list.adapter!!.itemCount >= 40 }
            // Exactly 40 after the second page: the first page loaded again on return was not
            // added twice.
            assertEquals(40, list.adapter?.itemCount)
            list.scrollToEnd()
            // The seventh request is the empty page at offset 40. The list must stay shown after
            // it.
            waitUntil { it.requests.size == 7 && !swipe().isRefreshing }
            assertTrue(list.shown)
        }
    }
}
