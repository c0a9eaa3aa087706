/*
 * Robolectric tests drive ParticipantsActivity against a scripted backend and cover paging,
 * search, error retry, and the remove, reply-status, rename, create-group and options-sheet
 * actions. Each test first builds `server` from answers keyed by method and path, and some answers
 * also by query values. It then opens the screen through open(), which sets the current user and
 * access token before launching with conversation id c1. Requests complete away from the test
 * thread, so every check polls with waitUntil and then reads the recorded requests through gets()
 * and posts(). The @After hook closes `server`, so each test must assign it first.
 */
package app.chat.participants

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.chat.conversation.ConversationActivity
import app.ui.chat.options.ChatOptionsSheet
import backend.BackendStandIn
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.splash.OrgSettingsResponse
import co.lynde.ukfcw.R
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testutil.answer
import testutil.backend
import testutil.waitUntil

@RunWith(RobolectricTestRunner::class)
class ParticipantsActivityTest {
    /**
     * Assigned at the start of each test; close() throws for any test that never assigns it,
     * because the property is lateinit.
     */
    private lateinit var server: BackendStandIn
    /**
     * Conversation c1 here matches the id that open() puts in the intent, so every load and action
     * request is expected under this path.
     */
    private val participantsPath = "/chat/conversations/c1/participants"

    @After
    fun close() = server.close()

    /**
     * Builds a JSON array of participants with consecutive ids starting at `from`, each named "P"
     * plus its id; for example people(20, 2) gives ids 20 and 21 named P20 and P21, both with
     * canReply 1 unless another value is given.
     */
    private fun people(from: Int, count: Int, canReply: Int = 1) =
        (from until from + count).joinToString(",", "[", "]") { """{"id":$it,"name":"P$it","canReply":$canReply}""" }

    /**
     * Wraps a participant array in the response shape with the group name "Group A"; `extra` is
     * spliced after the list inside the same object, so it must begin with a comma, as the options
     * string further down does.
     */
    private fun page(people: String, extra: String = "") = """{"participantsResponse":{"conversationName":"Group A","participantList":$people$extra}}"""

    /**
     * The user id 3 and token "tok" are stored before the activity is built, so the very first
     * load already carries them; setup() takes the activity through create, start and resume.
     */
    private fun open(): ParticipantsActivity {
        (RuntimeEnvironment.getApplication() as ClassplusApplication).component.dataManager().apply { setCurrentUserId(3); setAccessToken("tok") }
        val intent = Intent(RuntimeEnvironment.getApplication(), ParticipantsActivity::class.java).putExtra(ParticipantsActivity.PARAM_CONVERSATION_ID, "c1")
        return Robolectric.buildActivity(ParticipantsActivity::class.java, intent).setup().get()
    }

    private fun ParticipantsActivity.rv() = findViewById<RecyclerView>(R.id.rvParticipants)
    /**
     * Measures and lays out the list at 480 by 4000 pixels so that view holders exist for the
     * visible positions; the `!!` throws if row i was not laid out.
     */
    private fun ParticipantsActivity.row(i: Int) = rv().also { it.measure(0, 0); it.layout(0, 0, 480, 4000) }.findViewHolderForAdapterPosition(i)!!.itemView
    /**
     * Depth-first search that returns the first RecyclerView inside a view tree, or null when none
     * is found; the options sheet test uses it because the sheet's list is not looked up by id.
     */
    private fun recycler(v: View): RecyclerView? =
        v as? RecyclerView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { recycler(g.getChildAt(it)) } }
    /**
     * Recorded GET requests to the participants path, in the order the server received them, so
     * index n is the (n+1)th load.
     */
    private fun gets() = server.requestsTo("GET", participantsPath)
    private fun posts(path: String) = server.requestsTo("POST", path)

    @Test
    fun pagesThroughParticipantsAndSearchStartsOver() {
        // The first answer matches only offset 0 with an empty search, the second any request at
        // offset 20, and the third offset 0 with search P9; a request with other query values gets
        // none of these pages.
        server = backend(answer("GET", participantsPath, body = page(people(0, 20)), query = mapOf("offset" to "0", "search" to "")),
            answer("GET", participantsPath, body = page(people(20, 5)), query = mapOf("offset" to "20")),
            answer("GET", participantsPath, body = page(people(90, 1)), query = mapOf("offset" to "0", "search" to "P9")))
        val screen = open()
        // The first page holds 20 rows, and its request is expected to carry user 3, an empty
        // search, limit 20 and offset 0, read in that order on the next lines.
        waitUntil { screen.rv().adapter!!.itemCount == 20 }
        val first = gets()[0]
        assertEquals(listOf("3", "", "20", "0"), listOf("userId", "search", "limit", "offset").map { first.query(it) })
        assertEquals("tok", first.headers["x-access-token"])
        assertEquals("Group A", screen.findViewById<TextView>(R.id.tvGroupName).text.toString())

        // Scrolling to the last row of the first page asks for the next page at offset 20, which
        // appends 5 rows for 25 in all.
        screen.rv().scrollToPosition(19)
        waitUntil { screen.rv().adapter!!.itemCount == 25 }
        assertEquals("20", gets()[1].query("offset"))
        // The second page returned 5 rows, fewer than the limit of 20, and the test expects that
        // reaching its end sends no third request.
        screen.rv().scrollToPosition(24)
        waitUntil { !screen.isLoading() }
        assertEquals(2, gets().size)

        // A new search starts over at offset 0 and replaces the list, so the count drops from 25
        // to the single match P90.
        screen.findViewById<EditText>(R.id.etSearch).setText("P9")
        waitUntil { screen.rv().adapter!!.itemCount == 1 }
        assertEquals(listOf("P9", "0"), listOf(gets()[2].query("search"), gets()[2].query("offset")))
    }

    @Test
    fun failedPageIsRetriedWithSameConversationAndQuery() {
        // Only a failing answer is scripted, so the first load and the search both end with an
        // alert carrying the server message "Down".
        server = backend(answer("GET", participantsPath, 500, """{"message":"Down"}"""))
        val screen = open()
        // The first failure's alert is dismissed without retrying, so the retry checked below
        // belongs to the later search request.
        waitUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).dismiss()
        screen.findViewById<EditText>(R.id.etSearch).setText("zz")
        waitUntil { gets().size == 2 && (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Down", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The positive button retries, and the third request must reuse the conversation path and
        // the latest search "zz", which shows that the retry replays the failed call's parameters.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { gets().size == 3 }
        assertEquals(listOf(participantsPath, "zz"), listOf(gets()[2].path, gets()[2].query("search")))
    }

    @Test
    fun retriedSearchReplacesTheList() {
        // The two answers for search P1 are expected to be served in listed order, first 503 with
        // "Busy" and then three participants, which scripts a failure followed by a successful
        // retry.
        server = backend(answer("GET", participantsPath, body = page(people(0, 20)), query = mapOf("offset" to "0", "search" to "")),
            answer("GET", participantsPath, body = page(people(20, 3)), query = mapOf("offset" to "20")),
            answer("GET", participantsPath, 503, """{"message":"Busy"}""", query = mapOf("search" to "P1")),
            answer("GET", participantsPath, body = page(people(100, 3)), query = mapOf("search" to "P1")))
        val screen = open()
        waitUntil { screen.rv().adapter!!.itemCount == 20 }
        screen.rv().scrollToPosition(19)
        waitUntil { screen.rv().adapter!!.itemCount == 23 }
        screen.findViewById<EditText>(R.id.etSearch).setText("P1")
        waitUntil { gets().size == 3 && (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The retried search again starts at offset 0, and its 3 rows replace the 23 loaded rows
        // rather than being appended to them.
        waitUntil { gets().size == 4 && !screen.isLoading() }
        assertEquals("0", gets()[3].query("offset"))
        assertEquals(3, screen.rv().adapter!!.itemCount)
    }

    @Test
    fun removeParticipantSendsItsIdShowsMessageAndRefreshes() {
        // Two participants, ids 7 and 8; the remove endpoint answers with no body.
        server = backend(answer("GET", participantsPath, body = page(people(7, 2))), answer("POST", "/chat/participants/remove"))
        val screen = open()
        waitUntil { screen.rv().adapter!!.itemCount == 2 }
        // Row 0 is participant 7, so its remove button posts conversation c1, the one-element id
        // list [7] and action 0, and then the screen reloads, which is the second GET.
        screen.row(0).findViewById<TextView>(R.id.btnRemove).performClick()
        waitUntil { gets().size == 2 }
        assertEquals("""{"_conversationId":"c1","participantIdList":[7],"action":0}""", posts("/chat/participants/remove")[0].body)
        assertEquals("Participant removed", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun replyStatusIsSwitchedOffAndOnWithMessagesAndRefresh() {
        // The first GET reports canReply 1 and the second canReply 0, so the button label follows
        // the status returned by each refresh.
        server = backend(answer("GET", participantsPath, body = page(people(7, 1, 1))), answer("GET", participantsPath, body = page(people(7, 1, 0))),
            answer("POST", "/chat/participants/reply-status"))
        val screen = open()
        waitUntil { screen.rv().adapter!!.itemCount == 1 }
        // The row is looked up again on every call because each refresh rebinds the list and an
        // earlier view may no longer be shown.
        val button = { screen.row(0).findViewById<TextView>(R.id.btnReplies) }
        assertEquals("Turn replies off", button().text.toString())
        // Turning replies off posts canReply 0 and shows a toast; the following refresh returns
        // canReply 0, so the label flips to "Turn replies on".
        button().performClick()
        waitUntil { gets().size == 2 && button().text.toString() == "Turn replies on" }
        assertEquals("Replies are turned off", ShadowToast.getTextOfLatestToast())
        // The second click posts canReply 1, and its refresh is the third GET.
        button().performClick()
        waitUntil { gets().size == 3 }
        assertEquals("Replies are turned on", ShadowToast.getTextOfLatestToast())
        val sent = posts("/chat/participants/reply-status").map { it.json() }
        assertEquals(listOf(0, 1), sent.map { it["canReply"].asInt })
        assertEquals("c1", sent[0]["_conversationId"].asString)
        assertEquals(7, sent[0]["participantId"].asInt)
    }

    @Test
    fun renameSendsTheNameAndShowsIt() {
        server = backend(answer("GET", participantsPath, body = page(people(7, 1))), answer("POST", "/chat/conversations/update"))
        val screen = open()
        waitUntil { screen.rv().adapter!!.itemCount == 1 }
        // Rename takes the text of etGroupName, posts it with the conversation id, and puts the
        // new name in the header once the request succeeds.
        screen.findViewById<EditText>(R.id.etGroupName).setText("Physics")
        screen.findViewById<TextView>(R.id.btnRename).performClick()
        waitUntil { screen.findViewById<TextView>(R.id.tvGroupName).text.toString() == "Physics" }
        assertEquals("""{"_conversationId":"c1","conversationName":"Physics"}""", posts("/chat/conversations/update")[0].body)
    }

    @Test
    fun createGroupSendsChosenParticipantsAndOpensTheConversation() {
        server = backend(answer("GET", participantsPath, body = page(people(7, 3))),
            answer("POST", "/chat/conversations", body = """{"conversationDetail":{"conversationId":"new9"}}"""))
        val screen = open()
        // The chatV2Enabled setting is applied after opening but before the click; the test
        // expects conversationSource 8 in the create body only while this setting is present, and
        // it is cleared at the end.
        val dataManager = (RuntimeEnvironment.getApplication() as ClassplusApplication).component.dataManager()
        dataManager.setOrgSettings(Gson().fromJson("""{"chatV2Enabled":true}""", OrgSettingsResponse::class.java))
        waitUntil { screen.rv().adapter!!.itemCount == 3 }
        // Ticking rows 0 and 2 selects participants 7 and 9, which become participantList [7,9] in
        // the create body.
        screen.row(0).findViewById<TextView>(R.id.cbParticipant).performClick()
        screen.row(2).findViewById<TextView>(R.id.cbParticipant).performClick()
        screen.findViewById<EditText>(R.id.etGroupName).setText("Team")
        screen.findViewById<TextView>(R.id.btnCreateGroup).performClick()
        // A successful create starts ConversationActivity with the returned id "new9" under the
        // same conversation-id extra key.
        waitUntil { shadowOf(screen).peekNextStartedActivity() != null }
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(ConversationActivity::class.java.name, next.component!!.className)
        assertEquals("new9", next.getStringExtra(ParticipantsActivity.PARAM_CONVERSATION_ID))
        assertEquals("""{"conversationType":2,"conversationName":"Team","conversationSource":8,"participantList":[7,9]}""",
            posts("/chat/conversations")[0].body)

        // With the org settings set to null, the second create request must leave out
        // conversationSource entirely.
        dataManager.setOrgSettings(null)
        screen.findViewById<TextView>(R.id.btnCreateGroup).performClick()
        waitUntil { posts("/chat/conversations").size == 2 }
        assertFalse(posts("/chat/conversations")[1].json().has("conversationSource"))
    }

    @Test
    fun optionsSheetShowsEachOptionAndOpensItsDeeplink() {
        // Begins with a comma so that page() can splice it into the response; it holds one option
        // with a title, an icon string and a deeplink to conversation c5.
        val options = ""","options":[{"text":"Open chat","icon":"data:image/png;base64,AA==","deeplink":{"screen":"CHAT_CONVERSATION","paramOne":"c5"}}]"""
        server = backend(answer("GET", participantsPath, body = page(people(7, 1), options)))
        val screen = open()
        waitUntil { screen.rv().adapter!!.itemCount == 1 }
        screen.findViewById<TextView>(R.id.btnOptions).performClick()
        val sheet = ShadowDialog.getLatestDialog() as ChatOptionsSheet
        val rv = recycler(sheet.window!!.decorView)!!
        // The sheet's list is measured and laid out by hand so that the view holder at position 0
        // exists.
        rv.measure(0, 0); rv.layout(0, 0, 480, 800)
        val item = rv.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Open chat", item.findViewById<TextView>(R.id.tvOptionTitle).text.toString())
        val icon = item.findViewById<ImageView>(R.id.ivOptionIcon)
        // The icon load is checked through the tag Glide keeps on its target view, whose string
        // form includes the requested model string.
        assertTrue(icon.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag).toString().contains("data:image/png;base64,AA=="))
        // Tapping the option dismisses the sheet and starts exactly one activity carrying c5; the
        // last line checks that nothing else was started.
        item.performClick()
        assertFalse(sheet.isShowing)
        assertEquals("c5", shadowOf(screen).nextStartedActivity.getStringExtra(ParticipantsActivity.PARAM_CONVERSATION_ID))
        assertNull(shadowOf(screen).nextStartedActivity)
    }
}
