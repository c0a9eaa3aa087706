/*
 * Tests the course overview screen for course 7 under Robolectric. Each test seeds the data
 * manager, starts VideoStoreOverviewActivity with PARAM_COURSE_ID 7, and drives it against a
 * backend scripted by method and path. serve adds default answers for the overview, coupon,
 * best-coupon and upcoming-live calls that a test leaves out, so a test only states the calls it
 * cares about. Calling open a second time reuses the same backend and request log, which lets a
 * test compare a tutor run with a student run or count requests across two screens.
 */
package app.ui.videostore.overview

import android.content.DialogInterface
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.data.local.db.DownloadStore
import backend.BackendStandIn
import co.classplus.app.ClassplusApplication
import co.lynde.ukfcw.R
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testutil.answer
import testutil.backend
import testutil.waitUntil

@RunWith(RobolectricTestRunner::class)
class VideoStoreOverviewActivityTest {
    private var server: BackendStandIn? = null
    /**
     * A getter, so every use reads the current Robolectric application.
     */
    private val app get() = RuntimeEnvironment.getApplication() as ClassplusApplication
    private val dm get() = app.component.dataManager()
    /**
     * Replaced on each open, so the view helpers act on the latest screen.
     */
    private lateinit var screen: VideoStoreOverviewActivity

    @After
    fun close() {
        server?.close()
    }

    /**
     * Opens course 7 for [userType] (1 student, 2 tutor). The first call starts the backend with
     * [given] answers, and empty answers for the calls they leave out; later calls reuse it.
     */
    private fun open(vararg given: JsonObject, userType: Int = 1) {
        if (server == null) serve(*given)
        // Token and user type are set before the activity starts; the tests later expect the token
        // in the x-access-token header and in the coupon query variables.
        dm.setAccessToken("tok")
        dm.setCurrentUserType(userType)
        val intent = Intent(app, VideoStoreOverviewActivity::class.java).putExtra("PARAM_COURSE_ID", 7)
        screen = Robolectric.buildActivity(VideoStoreOverviewActivity::class.java, intent).setup().get()
    }

    private fun serve(vararg given: JsonObject) {
        // The defaults give an overview named Physics and empty coupon and live lists, so a screen
        // opened with no answers loads without errors.
        val defaults = listOf(
            answer("GET", "/courses/7/overview", body = """{"data":{"name":"Physics"}}"""),
            answer("POST", "/graphql", body = """{"data":{"coupons":[]}}"""),
            answer("POST", "/coupons/best"),
            answer("GET", "/courses/7/live/upcoming", body = """{"data":{"list":[]}}"""))
        // A default is dropped whenever any given answer shares its path, whatever the method; for
        // example, giving one /graphql answer removes the default /graphql one.
        val paths = given.map { it["path"].asString }
        // Given answers come first, followed by the defaults that remain.
        server = backend(*(given.toList() + defaults.filter { it["path"].asString !in paths }).toTypedArray())
    }

    private fun sent(method: String, path: String) = server!!.requestsTo(method, path)
    private fun text(id: Int) = screen.findViewById<TextView>(id).text.toString()
    private fun click(id: Int) = screen.findViewById<Button>(id).performClick()
    /**
     * Null unless the latest dialog is an AlertDialog that is still showing, so a dismissed dialog
     * does not count.
     */
    private fun dialog() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }
    private fun dialogMessage() = dialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()
    private fun retry() = dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    /**
     * Only /graphql requests whose variables include offset count as coupon pages; any other post
     * to that path is ignored.
     */
    private fun couponPages() = sent("POST", "/graphql").map { it.json() }.filter { it["variables"].asJsonObject.has("offset") }

    @Test
    fun overviewIsShownWithTheStoredStateAndA500IsRetried() {
        // The stored state is set before open, so the screen can show Karnataka once the overview
        // loads.
        dm.setState("KA", "Karnataka")
        // The 500 answer is listed before the working one, so the retry is the request that gets
        // Physics.
        open(answer("GET", "/courses/7/overview", 500, """{"message":"Server down"}"""),
            answer("GET", "/courses/7/overview", body = """{"data":{"name":"Physics"}}"""))
        waitUntil { dialogMessage() == "Server down" }
        retry()
        waitUntil { text(R.id.tv_course_name) == "Physics" }
        assertEquals("Karnataka", text(R.id.tv_state))
        assertEquals(2, sent("GET", "/courses/7/overview").size)
        // Index 1 is the retried request, and it must still carry the token.
        assertEquals("tok", sent("GET", "/courses/7/overview")[1].headers["x-access-token"])
    }

    @Test
    fun overview406ShowsTheServersMessageWithoutRetry() {
        open(answer("GET", "/courses/7/overview", 406, """{"message":"Course closed"}"""))
        waitUntil { dialogMessage() == "Course closed" }
        // The negative button is expected to have empty text, and only one overview request may be
        // sent, so the 406 is not retried.
        assertNull(dialog()!!.getButton(DialogInterface.BUTTON_NEGATIVE).text.toString().ifEmpty { null })
        assertEquals(1, sent("GET", "/courses/7/overview").size)
    }

    @Test
    fun tutorAndStudentAskForTheirOwnCouponQueries() {
        // The tutor run (type 2) must ask with couponListQuery; the student run reuses the
        // backend, so its page is the second one in the log.
        open(userType = 2)
        waitUntil { couponPages().isNotEmpty() }
        assertEquals(screen.presenter.couponListQuery, couponPages()[0]["query"].asString)
        open(userType = 1)
        waitUntil { couponPages().size == 2 }
        assertEquals(screen.presenter.studentCouponsQuery, couponPages()[1]["query"].asString)
        assertEquals("tok", couponPages()[1]["variables"].asJsonObject["token"].asString)
    }

    @Test
    fun couponErrorsToastTheirFirstMessageExceptNull() {
        val expired = """{"errors":[{"message":"Coupon expired"},{"message":"other"}]}"""
        open(answer("POST", "/graphql", body = expired), answer("POST", "/graphql", body = expired),
            answer("POST", "/graphql", body = """{"errors":[{"message":"null"}]}"""))
        // Each expired answer should toast only its first message, so the latest toast reads
        // Coupon expired rather than other.
        waitUntil { ShadowToast.shownToastCount() == 2 }
        assertEquals("Coupon expired", ShadowToast.getTextOfLatestToast())
        // The reopened screen meets the answer whose message is the text null; the toast count
        // must stay at 2, so that message is not shown.
        open()
        waitUntil { sent("POST", "/graphql").size == 4 }
        // The sleep and idle wait give a late toast time to appear before the count is checked.
        Thread.sleep(300)
        waitUntil { true }
        assertEquals(2, ShadowToast.shownToastCount())
    }

    @Test
    fun couponPagingMovesOnAFullPageStopsOnAShortOneAndResetStartsOver() {
        // 20 coupons make a full page, which means more can be asked for.
        val full = (1..20).joinToString(",") { """{"id":"c$it","code":"C$it"}""" }
        open(answer("POST", "/graphql", body = """{"data":{"coupons":[$full]}}"""),
            answer("POST", "/graphql", body = """{"data":{"coupons":[$full]}}"""),
            answer("POST", "/graphql", body = """{"data":{"coupons":[{"id":"c21","code":"C21"}]}}"""))
        // After the first full page the offset has moved to 20, the page size.
        waitUntil { screen.presenter.pageOffset == 20 && !screen.presenter.isLoading() }
        click(R.id.btn_more_coupons)
        waitUntil { !screen.presenter.hasMore() && !screen.presenter.isLoading() }
        assertEquals(20, couponPages()[1]["variables"].asJsonObject["offset"].asInt)
        // The list ends with 21 coupons, one per line, and the short page leaves hasMore false.
        assertEquals(21, text(R.id.tv_coupons).lines().size)
        // With no more pages, this click must send nothing, so the page count stays at 2.
        click(R.id.btn_more_coupons)
        assertEquals(2, couponPages().size)
        // Passing true resets paging, so the next page asks from offset 0.
        screen.presenter.loadCoupons(true, 7)
        waitUntil { couponPages().size == 3 }
        assertEquals(0, couponPages()[2]["variables"].asJsonObject["offset"].asInt)
    }

    @Test
    fun applyAndRemoveACoupon() {
        // The two successful updates serve the apply and the remove; the 400 answer serves the
        // later second apply.
        open(answer("POST", "/coupons/update", body = """{"data":{"id":"r9"}}"""),
            answer("POST", "/coupons/update", body = """{"data":{"id":"r9"}}"""),
            answer("POST", "/coupons/update", 400, """{"message":"Invalid code"}"""))
        screen.findViewById<EditText>(R.id.et_coupon_code).setText("SAVE10")
        click(R.id.btn_apply)
        waitUntil { text(R.id.tv_applied) == "Coupon SAVE10 applied" }
        click(R.id.btn_remove)
        waitUntil { text(R.id.tv_applied) == "Coupon SAVE10 removed" }
        // Destructures the first two update posts in sending order: the apply, then the remove.
        val (apply, remove) = sent("POST", "/coupons/update").map { it.json() }
        assertEquals(screen.presenter.redeemMutation, apply["query"].asString)
        assertEquals("SAVE10", apply["variables"].asJsonObject["code"].asString)
        // The course id is sent as the string 7, not as a number.
        assertEquals("7", apply["variables"].asJsonObject["courseId"].asString)
        assertEquals(screen.presenter.reverseMutation, remove["query"].asString)
        // The remove sends back the redemption id r9 that the apply returned.
        assertEquals("r9", remove["variables"].asJsonObject["redemptionId"].asString)
        click(R.id.btn_apply)
        // The 400 shows its server message as a toast.
        waitUntil { ShadowToast.getTextOfLatestToast() == "Invalid code" }
    }

    @Test
    fun upcomingLivePagesAndCourseListAndBestCouponAreShown() {
        // 20 live classes fill a page; the second page holds only one, which ends paging.
        val full = (1..20).joinToString(",") { """{"id":$it,"title":"Class $it"}""" }
        open(answer("GET", "/courses/7/live/upcoming", body = """{"data":{"list":[$full]}}"""),
            answer("GET", "/courses/7/live/upcoming", body = """{"data":{"list":[{"id":21,"title":"Class 21"}]}}"""),
            answer("GET", "/courses/7/overview", body = """{"data":{"name":"Physics","courseListUrl":"courses/7/related"}}"""),
            answer("GET", "/courses/7/related", body = """{"data":[{"id":8,"name":"Algebra"}]}"""),
            answer("POST", "/coupons/best", body = """{"data":{"optimumCoupon":{"coupon":{"code":"BEST"}}}}"""))
        // The courseListUrl in the overview is expected to lead to a fetch of the related list,
        // shown as Algebra.
        waitUntil { text(R.id.tv_upcoming).lines().size == 20 && text(R.id.tv_courses) == "Algebra" && text(R.id.tv_best_coupon) == "BEST" }
        click(R.id.btn_more_live)
        waitUntil { text(R.id.tv_upcoming).lines().size == 21 }
        // The second live page asks from offset 20 with a limit of 20.
        assertEquals("20", sent("GET", "/courses/7/live/upcoming")[1].query("offset"))
        assertEquals("20", sent("GET", "/courses/7/live/upcoming")[1].query("limit"))
        assertFalse(screen.livePresenter.hasMore())
        assertEquals(screen.presenter.optimumCouponQuery, sent("POST", "/coupons/best")[0].json()["query"].asString)
    }

    @Test
    fun likeToastsAndUpdatesAndAddToLibraryIsRetried() {
        open(answer("POST", "/courses/like", body = """{"message":"Liked it","data":{"status":1}}"""),
            answer("POST", "/courses/library", 500, """{"message":"Try later"}"""),
            answer("POST", "/courses/library", body = "{}"))
        click(R.id.btn_like)
        waitUntil { text(R.id.tv_like) == "Liked" }
        assertEquals("Liked it", ShadowToast.getTextOfLatestToast())
        // The like request body carries status 1, which matches the status in the answer.
        assertEquals(1, sent("POST", "/courses/like")[0].json()["status"].asInt)
        click(R.id.btn_library)
        waitUntil { dialogMessage() == "Try later" }
        retry()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Added to your library" }
        // Index 1 is the retried library post, and it still names course 7.
        assertEquals(7, sent("POST", "/courses/library")[1].json()["courseId"].asInt)
    }

    @Test
    fun liveSessionOpensForAStudentAndATutor() {
        val list = answer("GET", "/courses/7/live/upcoming", body = """{"data":{"list":[{"id":31,"title":"Optics"}]}}""")
        // A student join posts to /live/student/session and a tutor join posts to /live/session,
        // so each path has its own answers.
        open(list, answer("POST", "/live/student/session", 406, """{"message":"Session over"}"""),
            answer("POST", "/live/session", 500, """{"message":"Busy"}"""),
            answer("POST", "/live/session", body = """{"data":{"sessionId":31,"url":"https://live.example/31"}}"""))
        waitUntil { text(R.id.tv_upcoming) == "Optics" }
        click(R.id.btn_join)
        waitUntil { dialogMessage() == "Session over" }
        // Dismissed so that the next dialog lookup finds only the tutor's dialog.
        dialog()!!.dismiss()
        open(userType = 2)
        waitUntil { text(R.id.tv_upcoming) == "Optics" }
        click(R.id.btn_join)
        waitUntil { dialogMessage() == "Busy" }
        retry()
        waitUntil { text(R.id.tv_session) == "https://live.example/31" }
        assertEquals(31, sent("POST", "/live/session")[1].json()["liveSessionId"].asInt)
        // The student's 406 was not retried: one request only.
        assertEquals(1, sent("POST", "/live/student/session").size)
    }

    @Test
    fun savedContentKeepsItsValuesAndItsStatusReadsBack() {
        // Each field given here reappears in the saved record checked below; a duration of 01:30
        // is expected as 90,000 ms.
        open(answer("GET", "/courses/7/overview", body = """{"data":{"name":"Physics","contents":[{"id":5,"name":"Intro",
            "description":"First","url":"https://cdn.example/5.mp4","vidKey":"k5","host":"h5","duration":"01:30",
            "lastSeek":12,"videoMaxCount":-1,"videoMaxDuration":600000,"securedDownloads":1}]}}"""))
        waitUntil { screen.findViewById<LinearLayout>(R.id.ll_contents).childCount == 1 }
        val save = screen.findViewById<LinearLayout>(R.id.ll_contents).getChildAt(0) as Button
        save.performClick()
        // Saving happens on the click itself, with no wait, and the button then shows status -1.
        assertEquals("Intro: status -1", save.text.toString())
        val record = DownloadStore(app).get("5")!!
        assertEquals(listOf("Intro", "First", "https://cdn.example/5.mp4", "k5", "h5", "2"),
            listOf(record.name, record.description, record.url, record.vidKey, record.videoKeyOtp, record.contentType))
        // A videoMaxCount of -1 is expected to give maxCountEnals 0, and a videoMaxDuration of
        // 600000 to give maxDurEnabled 1.
        assertEquals(listOf(-1, 7, -1, 0, 1, 1), listOf(record.status, record.position, record.videoCountAvailable,
            record.maxCountEnals, record.maxDurEnabled, record.videoSecuredDownloads))
        assertEquals(90_000L, record.duration)
        assertEquals(12L, record.lastSeek)
        // Fields that the content does not provide are stored as the string -1.
        assertEquals(listOf("-1", "-1", "-1"), listOf(record.filePath, record.thumbnailPath, record.createdAt))
        // Content 6 was never saved, so its status reads NONE.
        assertEquals(DownloadStore.NONE, screen.presenter.getCourseStatus("6"))
    }
}
