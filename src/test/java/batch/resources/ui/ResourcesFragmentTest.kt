/*
 * Robolectric tests that drive ResourcesActivity against a scripted HTTP backend from testutil and
 * check the requests it sends. Each test first lists the answers the backend gives for each method
 * and path. It then uses the helpers below to set the current user, open the screen with intent
 * extras and fetch list rows once they are bound. Work runs off the test thread, so every check
 * that depends on a network reply polls with waitUntil instead of asserting right away. The
 * backend is opened with use so it is closed when each test ends. Its recorded requests supply the
 * query parameters and bodies that the assertions compare.
 */
package batch.resources.ui

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.util.AppNavigator
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.base.NameId
import co.classplus.app.data.model.common.deeplink.DeeplinkModel
import co.classplus.app.ui.common.appSharability.data.AppSharingData
import co.classplus.app.ui.tutor.batchdetails.resources.addresource.AddResourceActivity
import co.lynde.ukfcw.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import testutil.answer
import testutil.backend
import testutil.waitUntil

@RunWith(RobolectricTestRunner::class)
class ResourcesFragmentTest {
    /**
     * ownerId 5 matches the user id that open sets, so that user owns this batch; the permissions
     * test swaps it to 9. batchCode B7 is the value that appears in the video paths.
     */
    private val batch = """{"batchId":7,"batchCode":"B7","ownerId":5,"isActive":1}"""
    private val share = """{"shareUrl":"https://s/","templateData":{}}"""

    /**
     * Folder ids run from `from` upward and video ids continue after them. page(2, 18, 25) gives
     * folders 1–2, videos 3–20, foldersCount 2 and videoCount 23. page(0, 5, 25, 21) gives videos
     * 21–25 and videoCount 25. page(0, 0) is an empty listing.
     */
    private fun page(folders: Int, videos: Int, total: Int = folders + videos, from: Int = 1, type: String = "mp4") = """{"data":{"folders":[${
        (from until from + folders).joinToString(",") { """{"id":$it,"name":"Folder $it","tags":[{"id":1,"name":"Math"}]}""" } }],"videos":[${
        (from + folders until from + folders + videos).joinToString(",") { """{"id":$it,"title":"Video $it","key":"k$it","type":"$type","duration":"65","isHidden":0}""" } }],"foldersCount":$folders,"videoCount":${total - folders},"shareData":$share}}"""

    /**
     * Sets the user type and user id 5 before the activity is built, so the screen reads them
     * while it is created. It then waits for rvResources to exist, because the list lives in a
     * fragment that may attach after setup.
     */
    private fun open(userType: Int, vararg extras: Pair<String, Any>): ResourcesActivity {
        ClassplusApplication.getInstance().component.appPreferences().run { setCurrentUserType(userType); setCurrentUserId(5) }
        val intent = Intent().setClassName("co.lynde.ukfcw", ResourcesActivity::class.java.name)
        // Only Int and Boolean extras are handled; any other value type fails the Boolean cast.
        extras.forEach { (k, v) -> if (v is Int) intent.putExtra(k, v) else intent.putExtra(k, v as Boolean) }
        return Robolectric.buildActivity(ResourcesActivity::class.java, intent).setup().visible().get().also { a -> waitUntil { list(a) != null } }
    }

    /**
     * The free-resource flag makes the screen list from /free-resources instead of a batch.
     */
    private fun free() = open(2, "PARAM_FREE_RESOURCE" to true)
    private fun list(a: Activity) = a.findViewById<RecyclerView>(R.id.rvResources)
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    /**
     * Waits until the holder at that position is bound. An id of 0 returns the whole item view,
     * which the tests click to open an item.
     */
    private fun row(a: Activity, position: Int, id: Int): View {
        waitUntil { list(a).findViewHolderForAdapterPosition(position) != null }
        return list(a).findViewHolderForAdapterPosition(position)!!.itemView.let { if (id == 0) it else it.findViewById(id) }
    }
    /**
     * Clicks the positive button of the newest dialog; the cast throws if that dialog is not an
     * AlertDialog.
     */
    private fun confirm() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    @Test
    fun freeResources_listWithTotal_pagesOnScroll_refreshStartsOver_emptyState() {
        backend(answer("GET", "/free-resources", 200, page(2, 18, 25)), answer("GET", "/free-resources", 200, page(0, 5, 25, 21)),
            answer("GET", "/free-resources", 200, page(0, 0))).use { server ->
            val a = free()
            // The first page holds 20 items (2 folders + 18 videos), while the reported total is
            // 25, so another page remains.
            waitUntil { list(a).adapter?.itemCount == 20 }
            assertEquals("Total: 25", text(a, R.id.tvTotal))
            assertEquals(View.GONE, a.findViewById<View>(R.id.llFilter).visibility)
            val scroll = a.findViewById<NestedScrollView>(R.id.nestedScrollView)
            // Scrolling to the bottom only has an effect once the content is taller than the
            // viewport.
            waitUntil { scroll.getChildAt(0).height > scroll.height }
            scroll.scrollTo(0, scroll.getChildAt(0).height)
            // Calls the observer's hidden dispatchOnScrollChanged through reflection so its
            // scroll-changed listeners fire without a draw pass; that is what triggers the next
            // page load.
            ViewTreeObserver::class.java.getDeclaredMethod("dispatchOnScrollChanged").apply { isAccessible = true }.invoke(scroll.viewTreeObserver)
            waitUntil { list(a).adapter?.itemCount == 25 }
            // The second request starts after the 20 items already shown.
            assertEquals("20", server.requests[1].query("offset"))
            (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(a.findViewById(R.id.swipeRefreshLayout)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
            // The third answer is empty, so after the refresh the screen shows its empty state.
            waitUntil { server.requests.size == 3 && a.findViewById<View>(R.id.llNoResources).visibility == View.VISIBLE }
            // A refresh starts over at offset 0 instead of continuing from 25.
            assertEquals("0", server.requests[2].query("offset"))
            assertEquals(0, list(a).adapter?.itemCount)
            assertEquals("No videos yet", text(a, R.id.tvEmptyMsg))
        }
    }

    @Test
    fun batch_loadsDetailsThenVideos_searchSortAndTagFilterReload() {
        backend(answer("GET", "/batches/7", 200, batch), answer("GET", "/batches/B7/videos", 200, page(1, 2)),
            answer("GET", "/tags", 200, """{"tagsList":{"list":[{"id":1,"name":"Math"},{"id":2,"name":"Physics"}]}}""")).use { server ->
            val a = open(2, "PARAM_BATCH_ID" to 7)
            // page(1, 2) yields one folder and two videos.
            waitUntil { list(a).adapter?.itemCount == 3 }
            // The default sort is sent as sortBy 1.
            assertEquals("1", server.requestsTo("GET", "/batches/B7/videos")[0].query("sortBy"))
            // Passing false means the query is not submitted, so the reload below comes from the
            // text change alone.
            a.findViewById<SearchView>(R.id.searchView).setQuery("alg", false)
            waitUntil { server.requestsTo("GET", "/batches/B7/videos").size == 2 }
            assertEquals("alg", server.requestsTo("GET", "/batches/B7/videos")[1].query("search"))
            a.findViewById<View>(R.id.llSort).performClick()
            // Picking the name option from the sort popup reloads with sortBy 3.
            ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(R.id.sort_option_name, 0)
            waitUntil { server.requestsTo("GET", "/batches/B7/videos").size == 3 }
            assertEquals("3", server.requestsTo("GET", "/batches/B7/videos")[2].query("sortBy"))
            a.findViewById<View>(R.id.llFilter).performClick()
            // Tapping the filter first fetches /tags and then starts the selector, so the test
            // waits for the started intent.
            waitUntil { shadowOf(a).peekNextStartedActivity() != null }
            val selector = shadowOf(a).nextStartedActivity
            assertEquals(listOf("Math", "Physics"), selector.getParcelableArrayListExtra<NameId>("param_selectable_list")!!.map { it.name })
            // Simulates the selector returning only Physics (id 2), which the reload sends as
            // tags=2.
            shadowOf(a).receiveResult(selector, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("PARAM_ITEMS", arrayListOf(NameId(2, "Physics", true))))
            waitUntil { server.requestsTo("GET", "/batches/B7/videos").size == 4 }
            assertEquals("2", server.requestsTo("GET", "/batches/B7/videos")[3].query("tags"))
            assertTrue(a.isFilterApplied)
        }
    }

    @Test
    fun batchCard_loadsTheBatchWithRetry_andItsOwnerSeesTheVisibilityLink() {
        // The first batch request fails with 502, so an error dialog with a retry button appears.
        // The retry gets the second, successful answer.
        backend(answer("GET", "/batches/7", 502, """{"message":"Busy"}"""), answer("GET", "/batches/7", 200, batch), answer("GET", "/batches/B7/videos", 200, page(0, 1))).use {
            ClassplusApplication.getInstance().component.appPreferences().run { setCurrentUserType(2); setCurrentUserId(5) }
            val app = ClassplusApplication.getInstance()
            // The deeplink only starts an intent. The activity is then built from that intent, so
            // it runs with the extras the deeplink set.
            AppNavigator.openDeeplink(app, DeeplinkModel().apply { screen = "BATCH_RESOURCES"; paramOne = "7" })
            val a = Robolectric.buildActivity(ResourcesActivity::class.java, shadowOf(app).nextStartedActivity).setup().visible().get()
            waitUntil { ShadowDialog.getLatestDialog() is AlertDialog }
            confirm()
            waitUntil { list(a)?.adapter?.itemCount == 1 }
            // The current user (5) is the batch owner, so the visibility control is shown on the
            // row.
            assertEquals(View.VISIBLE, row(a, 0, R.id.tvVisibility).visibility)
        }
    }

    @Test
    fun add_folderOpensNewFolderScreen_videoResultReloadsAndOffersShare() {
        backend(answer("GET", "/free-resources", 200, page(0, 1)), answer("POST", "/resources/videos", 200, """{"message":"ok","shareData":{"shareText":"New video!"}}""")).use { server ->
            val a = free()
            waitUntil { list(a).adapter?.itemCount == 1 }
            a.findViewById<View>(R.id.llAddItem).performClick()
            (ShadowDialog.getLatestDialog() as BottomSheetDialog).findViewById<View>(R.id.tvOption1)!!.performClick()
            val folder = shadowOf(a).nextStartedActivity
            // Expects exactly these extras for a folder created at the top level.
            assertEquals(2, folder.getIntExtra("PARAM_TYPE", 0)); assertEquals(-1, folder.getIntExtra("PARAM_PARENT_FOLDER", 0))
            a.findViewById<View>(R.id.llAddItem).performClick()
            (ShadowDialog.getLatestDialog() as BottomSheetDialog).findViewById<View>(R.id.tvOption2)!!.performClick()
            val add = shadowOf(a).nextStartedActivity
            // The flag travels to the add screen, which then posts isFreeResource 1 in its body.
            assertTrue(add.getBooleanExtra("PARAM_FREE_RESOURCE", false))

            // Runs the add screen from the intent the list actually started, so it sees the same
            // extras.
            val adder = Robolectric.buildActivity(AddResourceActivity::class.java, add).setup().get()
            adder.findViewById<EditText>(R.id.etVideoTitle).setText("Intro"); adder.findViewById<EditText>(R.id.etVideoLink).setText("https://v/1")
            adder.findViewById<View>(R.id.btnAddVideo).performClick()
            waitUntil { adder.isFinishing }
            assertEquals("""{"title":"Intro","url":"https://v/1","isFreeResource":1}""", server.requestsTo("POST", "/resources/videos")[0].body)
            // Even a result with null data makes the list fetch again.
            shadowOf(a).receiveResult(folder, Activity.RESULT_OK, null) // the folder screen's answer reloads
            waitUntil { server.requestsTo("GET", "/free-resources").size == 2 }
            // Forwards the add screen's own result code and intent. This triggers a third fetch
            // and a dialog showing the shareText from the POST reply.
            shadowOf(a).receiveResult(add, shadowOf(adder).resultCode, shadowOf(adder).resultIntent)
            waitUntil { server.requestsTo("GET", "/free-resources").size == 3 }
            waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.toString() == "New video!" }
        }
    }

    @Test
    fun rowActions_renameDeleteVisibility_callBackendAndReload() {
        // page(1, 1) puts folder 1 at position 0 and video 2 at position 1; each action below has
        // its own path.
        backend(answer("GET", "/batches/7", 200, batch), answer("GET", "/batches/B7/videos", 200, page(1, 1)),
            answer("PUT", "/batches/B7/videos/2", 200, """{"message":"Renamed"}"""), answer("DELETE", "/resources/videos/2", 200, "{}"),
            answer("DELETE", "/batches/B7/videos/folders/1", 200, "{}"), answer("PUT", "/resources/videos/2/visibility", 200, "{}")).use { server ->
            val a = open(2, "PARAM_BATCH_ID" to 7)
            waitUntil { list(a).adapter?.itemCount == 2 }
            // Edit opens an AlertDialog whose text field uses android.R.id.edit.
            row(a, 1, R.id.tvEdit).performClick(); waitUntil { ShadowDialog.getLatestDialog() is AlertDialog }
            ShadowDialog.getLatestDialog().findViewById<EditText>(android.R.id.edit).setText("Lesson"); confirm()
            waitUntil { (row(a, 1, R.id.tvTitle) as TextView).text == "Lesson" }
            assertEquals("""{"title":"Lesson"}""", server.requestsTo("PUT", "/batches/B7/videos/2")[0].body)
            // The toast shows the message from the PUT reply.
            assertEquals("Renamed", ShadowToast.getTextOfLatestToast())

            row(a, 1, R.id.tvDelete).performClick(); confirm()
            // Only one listing answer is given, so every reload returns the same two items.
            waitUntil { ShadowToast.getTextOfLatestToast() == "Deleted successfully" && server.requestsTo("GET", "/batches/B7/videos").size == 2 }
            waitUntil { list(a).adapter?.itemCount == 2 }
            // Deleting the folder row goes to a different path than deleting a video.
            row(a, 0, R.id.tvDelete).performClick(); confirm()
            waitUntil { server.requestsTo("DELETE", "/batches/B7/videos/folders/1").size == 1 && server.requestsTo("GET", "/batches/B7/videos").size == 3 }

            waitUntil { list(a).adapter?.itemCount == 2 }
            // Video 2 has isHidden 0, so confirming the visibility change sends isHidden 1.
            row(a, 1, R.id.tvVisibility).performClick(); waitUntil { ShadowDialog.getLatestDialog() is AlertDialog }; confirm()
            waitUntil { ShadowToast.getTextOfLatestToast() == "Successfully made inactive" && server.requestsTo("GET", "/batches/B7/videos").size == 4 }
            assertEquals("""{"isHidden":1}""", server.requestsTo("PUT", "/resources/videos/2/visibility")[0].body)
        }
    }

    @Test
    fun rowActions_shareAndOpenVideoYoutubeAndFolder() {
        // The second listing answer is served for the reload triggered by loadData below and marks
        // its video as youtube.
        backend(answer("GET", "/batches/7", 200, batch), answer("GET", "/batches/B7/videos", 200, page(1, 1)),
            answer("GET", "/batches/B7/videos", 200, page(0, 1, type = "youtube"))).use {
            val a = open(2, "PARAM_BATCH_ID" to 7)
            waitUntil { list(a).adapter?.itemCount == 2 }
            row(a, 1, R.id.tvShare).performClick()
            // The share dialog text is the title, a newline, then shareUrl followed by the key.
            assertEquals("Video 2\nhttps://s/k2", (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString())
            row(a, 1, 0).performClick()
            val play = shadowOf(a).nextStartedActivity
            // The player gets the video key as PARAM_VIDEO_ID and the batch id as a string source
            // id.
            assertEquals("k2", play.getStringExtra("PARAM_VIDEO_ID")); assertEquals("7", play.getStringExtra("PARAM_SOURCE_ID"))
            assertTrue(play.getBooleanExtra("PARAM_IS_HIDE_SUGGESTION", false))
            assertEquals("Video 2", play.getParcelableExtra<AppSharingData>("PARAM_SHAREABILITY_DATA")!!.templateData.title)
            row(a, 0, 0).performClick()
            val folder = shadowOf(a).nextStartedActivity
            assertEquals(1, folder.getIntExtra("PARAM_FOLDER_ID", 0)); assertEquals("B7", folder.getParcelableExtra<co.classplus.app.data.model.base.BatchBaseModel>("PARAM_BATCH_DETAILS")!!.batchCode)
            // page(0, 1) brings video 1 with key k1. The count rising from 2 to 3 shows that
            // loadData appends to the list rather than replacing it.
            a.fragment.loadData()
            waitUntil { list(a).adapter?.itemCount == 3 }
            row(a, 2, 0).performClick()
            // A youtube item starts with PARAM_VIDEO_KEY instead of PARAM_VIDEO_ID.
            assertEquals("k1", shadowOf(a).nextStartedActivity.getStringExtra("PARAM_VIDEO_KEY"))
        }
    }

    @Test
    fun permissions_withoutRightsToastsShow_guestIsSentToLogin() {
        // ownerId 9 differs from the current user 5, so owner actions are refused with toasts
        // instead of requests.
        backend(answer("GET", "/batches/7", 200, batch.replace("\"ownerId\":5", "\"ownerId\":9")), answer("GET", "/batches/B7/videos", 200, page(0, 1))).use {
            val a = open(2, "PARAM_BATCH_ID" to 7)
            waitUntil { list(a).adapter?.itemCount == 1 }
            row(a, 0, R.id.tvVisibility).performClick()
            assertEquals(a.getString(R.string.faculty_access_error), ShadowToast.getTextOfLatestToast())
            a.findViewById<View>(R.id.llAddItem).performClick()
            (ShadowDialog.getLatestDialog() as BottomSheetDialog).findViewById<View>(R.id.tvOption1)!!.performClick()
            assertEquals(a.getString(R.string.owner_access_error), ShadowToast.getTextOfLatestToast())
            // With user type 4, tapping a row starts the login screen.
            ClassplusApplication.getInstance().component.appPreferences().setCurrentUserType(4)
            row(a, 0, 0).performClick()
            assertEquals("login.LoginStandInActivity", shadowOf(a).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun afterReturningToTheList_aSearchListsItsResultOnce() {
        // The first answer applies only when the query has search=alg and returns video 3. Any
        // other request gets video 1.
        backend(answer("GET", "/free-resources", 200, page(0, 1, from = 3), mapOf("search" to "alg")), answer("GET", "/free-resources", 200, page(0, 1))).use {
            val a = free()
            waitUntil { list(a).adapter?.itemCount == 1 }
            // Swaps the list fragment out and back, so its view is created a second time.
            a.supportFragmentManager.beginTransaction().replace(R.id.resourcesContainer, Fragment()).addToBackStack(null).commit()
            // Runs the pending transaction before the back stack is popped.
            shadowOf(Looper.getMainLooper()).idle()
            a.supportFragmentManager.popBackStack()
            waitUntil { list(a) != null }
            a.findViewById<SearchView>(R.id.searchView).setQuery("alg", false)
            waitUntil { (row(a, 0, R.id.tvTitle) as TextView).text == "Video 3" }
            // The search result appears once, not once for each time the view was created.
            assertEquals(1, list(a).adapter?.itemCount)
        }
    }
}
