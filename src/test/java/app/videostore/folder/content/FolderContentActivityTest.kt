/*
 * Tests the folder content screen under Robolectric. Each test starts FolderContentActivity with
 * folder, course and free-content extras against a backend scripted with answers, then drives the
 * list, the download buttons, the event posts and the purchase flow. Every backend and file host
 * that a test starts is kept in servers and closed afterwards. The backend for the current screen
 * is the last one added, so files must be called before open. row measures and lays out the
 * RecyclerView so that view holders exist before a click inside a row.
 */
package app.videostore.folder.content

import android.content.DialogInterface
import android.content.Intent
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.data.local.db.DownloadStore
import backend.BackendStandIn
import co.classplus.app.ClassplusApplication
import co.classplus.app.ui.common.pdfview.PdfViewerActivity
import co.lynde.ukfcw.R
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import payment.PaymentGatewayStandIn
import testutil.answer
import testutil.backend
import testutil.waitUntil
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FolderContentActivityTest {
    /**
     * Holds every server a test starts, file hosts included, so that close shuts them all.
     */
    private val servers = ArrayList<BackendStandIn>()
    private val app get() = RuntimeEnvironment.getApplication() as ClassplusApplication
    private lateinit var screen: FolderContentActivity

    @After
    fun close() = servers.forEach { it.close() }

    /** A file host apart from the backend, serving [path] with [body]. */
    private fun files(path: String, body: String) = BackendStandIn.of(answer("GET", path, body = "\"$body\"")).also { servers += it }

    /**
     * Builds a page in the shape the screen reads: data.list holding the given item JSON.
     */
    private fun page(vararg items: String) = """{"data":{"list":[${items.joinToString(",")}]}}"""
    private fun video(id: Int) = """{"id":$id,"name":"Video $id","contentType":2}"""

    /**
     * By default opens folder 4 of course 7 with the free-content flag set to 1.
     */
    private fun open(vararg given: JsonObject, folderId: Int = 4, courseId: Int = 7, free: Int = 1) {
        servers += backend(*given)
        app.component.dataManager().setAccessToken("tok")
        val intent = Intent(app, FolderContentActivity::class.java).putExtra("PARAM_FOLDER_ID", folderId)
            .putExtra("PARAM_COURSE_ID", courseId).putExtra("PARAM_IS_FREE_CONTENT", free)
        screen = Robolectric.buildActivity(FolderContentActivity::class.java, intent).setup().get()
    }

    /**
     * Points at the screen's backend only as long as no file host was added after open.
     */
    private val backendServer get() = servers.last()
    private fun loads() = backendServer.requestsTo("GET", "/folders/content")
    private fun rows() = screen.adapter.items
    private fun row(position: Int): RecyclerView.ViewHolder {
        val list = screen.findViewById<RecyclerView>(R.id.rv_content)
        // Lays the list out at 1000 by 4000 pixels so the requested row is bound; without a layout
        // the lookup returns null and the !! throws.
        list.measure(0, 0); list.layout(0, 0, 1000, 4000)
        return list.findViewHolderForAdapterPosition(position)!!
    }
    private fun dialog() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }

    @Test
    fun openingAFolderSendsItsFiltersAndPagesUntilAShortPage() {
        val full = page(*(1..20).map { video(it) }.toTypedArray())
        open(answer("GET", "/folders/content", body = full), answer("GET", "/folders/content", body = page(video(21))))
        waitUntil { rows().size == 20 }
        loads()[0].let {
            // The first page sends folder 4, limit 20, offset 0, course 7 and free flag 1, and no
            // search parameter when nothing was typed.
            assertEquals(listOf("4", "20", "0", "7", "1", null), listOf("folderId", "limit", "offset", "courseId", "isFreeContent", "search").map { n -> it.query(n) })
            assertEquals("tok", it.headers["x-access-token"])
        }
        screen.loadMore()
        waitUntil { rows().size == 21 }
        // The full page of 20 moves the offset to 20.
        assertEquals("20", loads()[1].query("offset"))
        // The one-item page is short, so paging stops.
        assertFalse(screen.presenter.hasMore())
        // This loadMore must send nothing, which makes the search below the third request.
        screen.loadMore()
        screen.findViewById<EditText>(R.id.et_search).setText("optics")
        screen.findViewById<Button>(R.id.btn_search).performClick()
        waitUntil { loads().size == 3 && rows().size == 1 }
        // A search starts over from offset 0, and its results replace the rows.
        assertEquals(listOf("optics", "0"), listOf(loads()[2].query("search"), loads()[2].query("offset")))
    }

    @Test
    fun anyFolderIsAskedForWithoutFolderCourseOrFreeFlag() {
        // Ids of -1 and a free flag of 0 leave all three parameters out of the request.
        open(answer("GET", "/folders/content", body = page()), folderId = -1, courseId = -1, free = 0)
        waitUntil { loads().isNotEmpty() }
        assertEquals(listOf(null, null, null), listOf("folderId", "courseId", "isFreeContent").map { loads()[0].query(it) })
    }

    @Test
    fun a406ShowsTheServersMessageAndOtherFailuresAreRetriedWithTheSameFolder() {
        // Answers are served in the listed order: a 500, its successful retry, and then a 406 for
        // the next screen.
        open(answer("GET", "/folders/content", 500, """{"message":"Down"}"""), answer("GET", "/folders/content", body = page(video(1))),
            answer("GET", "/folders/content", 406, """{"message":"Folder locked"}"""))
        waitUntil { dialog() != null }
        dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { rows().size == 1 }
        // The retry repeats the folder, course and free flag of the failed request.
        assertEquals(listOf("4", "7", "1"), listOf("folderId", "courseId", "isFreeContent").map { loads()[1].query(it) })
        // A new screen built with the same intent gets the 406, which shows the server's message
        // as a toast.
        screen = Robolectric.buildActivity(FolderContentActivity::class.java, screen.intent).setup().get()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Folder locked" }
    }

    @Test
    fun aQueuedDownloadKeepsItsRecordReadsItsStatusAndIsRemoved() {
        // The file sits on its own host, and its url goes into the content so that the download
        // fetches from there.
        val host = files("/files/v5.mp4", "VIDEO")
        open(answer("GET", "/folders/content", body = page(video(1), """{"id":5,"name":"Optics","description":"Light",
            "url":"${host.url}files/v5.mp4","vidKey":"k5","host":"h5","duration":"2:00","videoMaxCount":-1,
            "videoMaxDuration":9000,"videoCountAvailable":3,"securedDownloads":0}""")))
        waitUntil { rows().size == 2 }
        row(1).itemView.findViewById<Button>(R.id.btn_download).performClick()
        // The status read back reaches DOWNLOADED once the file is written.
        waitUntil { screen.presenter.getContentStatus("5") == DownloadStore.DOWNLOADED }
        val record = DownloadStore(app).get("5")!!
        assertEquals(listOf("Optics", "Light", "k5", "h5", "2", "-1", "-1", "-1", "-1"), listOf(record.name, record.description,
            record.vidKey, record.videoKeyOtp, record.contentType, record.instituteUploadIds, record.contentVideos,
            record.contentAttachmentId, record.contentAttachmentName))
        // Position matches the row index 1; a videoMaxCount of -1 is expected to give
        // maxCountEnals 0, and a videoMaxDuration to give maxDurEnabled 1.
        assertEquals(listOf(1, -1, -1, 3, 0, 1, 0, -1), listOf(record.position, record.courseId, record.viewingMode,
            record.videoCountAvailable, record.maxCountEnals, record.maxDurEnabled, record.videoSecuredDownloads, record.status))
        // A duration of 2:00 is stored as 120,000 ms.
        assertEquals(120_000L, record.duration)
        assertEquals("VIDEO", File(record.filePath).readText())
        // A second click on the downloaded row removes it: the status returns to NONE and the file
        // is deleted.
        row(1).itemView.findViewById<Button>(R.id.btn_download).performClick()
        assertEquals(DownloadStore.NONE, screen.presenter.getContentStatus("5"))
        assertFalse(File(record.filePath).exists())
    }

    @Test
    fun anAttachmentOpensWhenFetchedAndFallsBackToTheViewerWhenNot() {
        val host = files("/files/notes.pdf", "PDF")
        // notes.pdf is served by the host, but gone.pdf has no answer there, so its fetch fails.
        open(answer("GET", "/folders/content", body = page(
            """{"id":8,"name":"Notes","contentType":3,"attachment":{"name":"notes.pdf","url":"${host.url}files/notes.pdf"}}""",
            """{"id":9,"name":"Gone","contentType":3,"attachment":{"name":"gone.pdf","url":"${host.url}files/gone.pdf"}}""")),
            answer("POST", "/courses/7/events", body = "{}"))
        waitUntil { rows().size == 2 }
        row(0).itemView.findViewById<Button>(R.id.btn_download).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "File downloaded" }
        // A fetched attachment is opened with an ACTION_VIEW intent on a content uri.
        val opened = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("content", opened.data!!.scheme)
        row(1).itemView.findViewById<Button>(R.id.btn_download).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Downloading failed, please try again" }
        // A failed fetch opens PdfViewerActivity instead, passing the remote url.
        val viewer = shadowOf(screen).nextStartedActivity
        assertEquals(PdfViewerActivity::class.java.name, viewer.component!!.className)
        assertEquals("${host.url}files/gone.pdf", viewer.getStringExtra("PARAM_DOC_URL"))
    }

    @Test
    fun theCourseEventIsSentOnOpenAndAFailureIsRetriedOnceSilently() {
        // Only one event answer is given, a 500; the test expects exactly one further post and no
        // dialog.
        open(answer("GET", "/folders/content", body = page(video(5))), answer("POST", "/courses/7/events", 500, "{}"))
        waitUntil { rows().size == 1 }
        row(0).itemView.performClick()
        waitUntil { backendServer.requestsTo("POST", "/courses/7/events").size == 2 }
        // The sleep and idle wait give a third post time to show up before the count is checked.
        Thread.sleep(300)
        waitUntil { true }
        val events = backendServer.requestsTo("POST", "/courses/7/events")
        assertEquals(2, events.size)
        // Both posts carry the same body: folder 4, content 5 and content type 2.
        events.forEach { assertEquals(JsonParser.parseString("""{"folderId":4,"contentId":5,"contentType":2}"""), it.json()) }
        assertNull(dialog())
    }

    @Test
    fun aPaidPurchaseIsSentWithTheBackendsOrderAndSavesTheStateOnlyWhenAsked() {
        // The order answer returns id gw_9 and amount 1299, which the subscribe body must repeat.
        open(answer("GET", "/folders/content", body = page()), answer("POST", "/orders", body = """{"data":{"orderId":"gw_9","amount":1299}}"""),
            answer("POST", "/courses/cart/subscribe", body = "{}"))
        val buy = screen.findViewById<Button>(R.id.btn_buy)
        screen.findViewById<EditText>(R.id.et_state).setText("Kerala")
        buy.performClick()
        // No checkout has been paid yet, so this purchase fails, but the order post with course
        // list [7] is already sent.
        waitUntil { ShadowToast.getTextOfLatestToast() == "The payment was not completed" }
        assertEquals(JsonParser.parseString("""{"courseList":[7]}"""), backendServer.requestsTo("POST", "/orders")[0].json())
        PaymentGatewayStandIn.payNextCheckout("pay_1")
        buy.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Purchase complete" }
        // With the checkbox unchecked, the typed state is sent but not stored.
        assertEquals("", app.component.dataManager().getState().name)
        assertEquals(JsonParser.parseString("""{"orderId":"gw_9","paymentTransactionId":"pay_1","totalAmount":1299,
            "state":"Kerala","isCouponApplied":0}"""), backendServer.requestsTo("POST", "/courses/cart/subscribe")[0].json())
        // Checking the box before the third purchase makes the screen store Kerala as the state.
        screen.findViewById<CheckBox>(R.id.cb_save_state).isChecked = true
        PaymentGatewayStandIn.payNextCheckout("pay_2")
        buy.performClick()
        waitUntil { backendServer.requestsTo("POST", "/courses/cart/subscribe").size == 2 && app.component.dataManager().getState().name == "Kerala" }
    }
}
