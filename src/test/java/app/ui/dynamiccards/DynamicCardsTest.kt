/*
 * Tests the home card feed. DynamicCardsActivity posts a feed query to /home/cards and adds one
 * row per listed card, in feed order. It then loads each card by posting the card's query to
 * /cards, with the card's cacheKey in the URL query. The feed and card helpers build those JSON
 * answers. The tests cover how each card type renders, cards that fail without a request, retry
 * dialogs that refetch the same card, deeplink taps, SafetyNet data handed to the data manager,
 * and the token and student id the feed request carries.
 */
package app.ui.dynamiccards

import android.content.DialogInterface
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import co.classplus.app.ClassplusApplication
import co.lynde.ukfcw.R
import com.google.gson.JsonArray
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testutil.answer
import testutil.backend
import testutil.waitUntil
import backend.BackendStandIn

@RunWith(RobolectricTestRunner::class)
class DynamicCardsTest {
    /**
     * Nullable so close() does nothing in a test that sets no server.
     */
    private var server: BackendStandIn? = null
    /**
     * A getter, so each use asks the application's component for its dataManager() again.
     */
    private val dm get() = (RuntimeEnvironment.getApplication() as ClassplusApplication).component.dataManager()

    @After
    fun close() { server?.close() }

    /**
     * Builds the /home/cards answer as {"data":{"withAuth":{"cards":[...]}}}, with each card given
     * as (type, query, cacheKey). With no cards and status 500 it serves a failed feed.
     */
    private fun feed(vararg cards: Triple<String, String, String>, status: Int = 200) = answer("POST", "/home/cards", status,
        JsonObject().apply {
            add("data", JsonObject().apply { add("withAuth", JsonObject().apply {
                add("cards", JsonArray().apply { cards.forEach { (t, q, k) ->
                    add(JsonObject().apply { addProperty("type", t); addProperty("query", q); addProperty("cacheKey", k) }) } })
            }) })
        }.toString())

    /**
     * Builds the answer for one card's POST /cards request, tied to its cacheKey through the query
     * map. A body of data null with status 500 stands for a failed card.
     */
    private fun card(key: String, data: String, status: Int = 200) =
        answer("POST", "/cards", status, "{\"data\": $data, \"newPosition\": 0}", mapOf("cacheKey" to key))

    private fun start(): DynamicCardsActivity {
        val activity = Robolectric.buildActivity(DynamicCardsActivity::class.java).setup().get()
        // Waits until the feed has been requested and loading has ended before a test reads any
        // rows.
        waitUntil { server!!.requestsTo("POST", "/home/cards").isNotEmpty() && !activity.isLoading() }
        return activity
    }

    private fun rows(a: DynamicCardsActivity) = a.findViewById<LinearLayout>(R.id.ll_cards)
    /**
     * Rows are children of ll_cards in feed order, so pos is the card's index in the feed.
     */
    private fun text(a: DynamicCardsActivity, pos: Int, id: Int) = rows(a).getChildAt(pos).findViewById<TextView>(id).text.toString()
    private fun cardRequests() = server!!.requestsTo("POST", "/cards")

    @Test
    fun startShowsFeedCardsInOrderEachLoadedByItsType() {
        server = backend(
            feed(Triple("TEXT_LIST", "q1", "k1"), Triple("SAFETY_NET", "qs", "sn"), Triple("STATS", "q3", "k3"),
                Triple("NOT_A_CARD", "q4", "k4"), Triple("CAROUSEL_CARDS_WITH_TEXT_3", "q5", "k5")),
            card("k1", "{\"title\": \"First\"}"), card("sn", "{\"apiKey\": \"key\", \"nonce\": \"n-1\"}"),
            card("k3", "{\"title\": \"Third\", \"text\": \"stats\"}"), card("k5", "{\"text\": \"Fifth\"}"))
        val a = start()
        // Only four card requests are expected, because NOT_A_CARD at index 3 is never requested.
        // Waiting on rows 2 and 4 makes sure the later cards have rendered.
        waitUntil { cardRequests().size == 4 && text(a, 4, R.id.tv_card_title) == "Fifth" && text(a, 2, R.id.tv_card_title) == "Third" }
        assertEquals("First", text(a, 0, R.id.tv_card_title))
        // The SAFETY_NET row at index 1 stays hidden; its data shows up as attestation data
        // instead.
        assertEquals(View.GONE, rows(a).getChildAt(1).visibility)
        assertEquals("stats", text(a, 2, R.id.tv_card_text))
        // A type with no loader is marked failed and asks for nothing.
        assertEquals(a.getString(R.string.card_failed), text(a, 3, R.id.tv_card_text))
        // Each card request carries its cacheKey in the URL query and the feed's query string in
        // the JSON body. For example, k1 is sent with q1.
        assertEquals(mapOf("k1" to "q1", "sn" to "qs", "k3" to "q3", "k5" to "q5"),
            cardRequests().associate { it.query("cacheKey") to it.json().get("query").asString })
        // The nonce n-1 from the SAFETY_NET card reaches both the data manager's attestation data
        // and the application's safetyNetResponse.
        waitUntil { dm.getAttestationData()?.contains("n-1") == true }
        assertEquals("n-1", ClassplusApplication.getInstance().safetyNetResponse.nonce)
        // All five feed entries count as cards, including the hidden one and the failed one.
        assertEquals(5, a.presenter.getCardCount())
    }

    @Test
    fun emptyQueryOrKeyFailsWithoutRequestAndFailedCallRetriesSameQueryKeyPosition() {
        server = backend(
            feed(Triple("TEXT_LIST", "", "a"), Triple("INFO_1", "q-info", ""), Triple("STATS", "q-stats", "stats")),
            card("stats", "null", 500), card("stats", "{\"title\": \"Stats\"}"))
        val a = start()
        waitUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        val failed = a.getString(R.string.card_failed)
        (0..2).forEach { assertEquals(failed, text(a, it, R.id.tv_card_text)) }
        // Only the stats card was requested; the two cards with blanks failed without a request.
        assertEquals(listOf("stats"), cardRequests().map { it.query("cacheKey") })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { text(a, 2, R.id.tv_card_title) == "Stats" }
        assertEquals(2, cardRequests().size)
        // The retry reuses the card's query, its cacheKey and its row position.
        assertEquals("q-stats", cardRequests()[1].json().get("query").asString)
        assertEquals("stats", cardRequests()[1].query("cacheKey"))
        // The card that failed for its empty query is not reloaded by the dialog.
        assertEquals(failed, text(a, 0, R.id.tv_card_text))
    }

    @Test
    fun failedLiveInlineVideoUpcomingLiveAndPurchaseCardsAreFetchedAgainOnRetry() {
        // Each type is also its own cacheKey, and every card gets a 500 answer followed by a
        // successful one.
        val types = listOf("LIVE", "JW_INLINE_LIST", "UPCOMING_LIVE_CLASSES", "PURCHASE_COURSE_DESIGN_CARD")
        server = backend(feed(*types.map { Triple(it, "q", it) }.toTypedArray()),
            *types.flatMap { listOf(card(it, "null", 500), card(it, "{\"title\": \"$it!\"}")) }.toTypedArray())
        val a = start()
        val retries = { ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>() }
        // One retry dialog per failed card; all four are shown before any is tapped.
        waitUntil { retries().size == 4 }
        retries().forEach { it.getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        waitUntil { types.indices.all { text(a, it, R.id.tv_card_title) == types[it] + "!" } }
        // Eight card requests: four failures plus four retries.
        assertEquals(8, cardRequests().size)
    }

    @Test
    fun cardDeeplinkOpensItsScreen() {
        // Only the FIXED card carries a deeplink, so only its row gets link text.
        server = backend(feed(Triple("FIXED", "q", "link"), Triple("SHARE", "q", "plain")),
            card("link", "{\"title\": \"Go\", \"deeplink\": {\"screen\": \"HOME\"}}"), card("plain", "{\"title\": \"Stay\"}"))
        val a = start()
        waitUntil { text(a, 0, R.id.tv_card_title) == "Go" && text(a, 1, R.id.tv_card_title) == "Stay" }
        // The link text names the deeplink's screen.
        assertEquals("Opens HOME", text(a, 0, R.id.tv_card_link))
        rows(a).getChildAt(1).performClick()
        // Clicking a row without a deeplink starts nothing.
        assertNull(shadowOf(a).nextStartedActivity)
        rows(a).getChildAt(0).performClick()
        // The HOME screen resolves to DynamicCardsActivity itself.
        assertEquals(DynamicCardsActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun feedCarriesTokenAndStudentIdOnlyForStudentAndRetriesAfterFailure() {
        // Sets user type 1 with token tk and student id 42. Later in the test, type 2 drops the
        // student id from the feed.
        dm.setAccessToken("tk"); dm.setCurrentUserType(1); dm.setCurrentStudentId(42)
        server = backend(feed(status = 500), feed(Triple("TEXT_LIST", "q", "k")), card("k", "{\"title\": \"T\"}"))
        val a = start()
        val first = server!!.requestsTo("POST", "/home/cards")[0]
        // The token is sent both as the x-access-token header and as variables.token in the body.
        assertEquals("tk", first.headers["x-access-token"])
        val vars = first.json().getAsJsonObject("variables")
        assertEquals("tk", vars.get("token").asString)
        // The student id 42 is sent as the string "42".
        assertEquals("42", vars.get("studentId").asString)
        // The failed feed is retried with its query.
        waitUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // After the retried feed succeeds, there is a single row showing T.
        waitUntil { rows(a).childCount == 1 && text(a, 0, R.id.tv_card_title) == "T" }
        val feeds = server!!.requestsTo("POST", "/home/cards")
        // The retried feed repeats the first request's query.
        assertEquals(first.json().get("query"), feeds[1].json().get("query"))
        dm.setCurrentUserType(2)
        // Reloading with HOME_QUERY as user type 2 sends a third feed that has the token but no
        // studentId.
        a.presenter.loadHomeCards(DynamicCardsActivity.HOME_QUERY)
        waitUntil { server!!.requestsTo("POST", "/home/cards").size == 3 }
        val tutorVars = server!!.requestsTo("POST", "/home/cards")[2].json().getAsJsonObject("variables")
        assertEquals("tk", tutorVars.get("token").asString)
        assertFalse(tutorVars.has("studentId"))
    }
}
