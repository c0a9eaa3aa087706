/*
 * End-to-end tests of LiveSessionActivity against scripted backend servers and the
 * streaming-server helper. The @Before step resets the media player shadow, the analytics logger
 * and the signed-in user, and the @After step destroys any open screen and closes every server.
 * Each test opens the screen from an intent or a deeplink and waits for the view model or the
 * views to react. The tests cover which session request is sent and with what body, retrying when
 * ending the class fails, and the cleanup of timers, threads and network callbacks. They also
 * cover chat toggling, session events, the speed test and the quality list built from an HLS
 * playlist.
 */
package live.session

import android.content.Intent
import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.util.AppNavigator
import backend.BackendStandIn
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.common.deeplink.DeeplinkModel
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import co.lynde.ukfcw.R
import live.session.analytics.AnalyticsTracker
import live.session.event.ChatEnabledEvent
import live.session.event.SessionEndedEvent
import live.session.ui.LiveSessionActivity
import live.session.viewmodel.LiveSessionViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import streaming.StreamingServerStandIn
import testutil.answer
import testutil.backend
import testutil.waitUntil

/** The live class screen, against the backend stand-in and the streaming-server stand-in. */
@RunWith(RobolectricTestRunner::class)
class LiveSessionScreenTest {
    private val app get() = RuntimeEnvironment.getApplication() as ClassplusApplication
    private var screen: ActivityController<LiveSessionActivity>? = null
    /**
     * Every server, whether opened through serve or added by hand, is closed after the test.
     */
    private val servers = ArrayList<BackendStandIn>()

    /**
     * The reply for starting a new session: title, stream key k1, and two flags set to 1.
     */
    private val existing = answer("POST", "/live/sessions/existing", 200,
        """{"existingData":{"title":"Algebra","streamKey":"k1","isTextAnimationEnabled":1,"isLocalLogEnabled":1}}""")

    @Before
    fun signIn() {
        // Every media source the screen prepares gets a duration of 100 and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
        AnalyticsTracker.SessionRepository.logger().close()
        // Closes the logger and gives it an empty message list, so messages from an earlier test
        // do not carry over.
        AnalyticsTracker.SessionRepository.logger().setMessages(ArrayList())
        // The token "tok" is later expected as the x-access-token header, and user 5 as the
        // notice's userId.
        app.component.appPreferences().apply { setAccessToken("tok"); setCurrentUserId(5); setCurrentUserType(2) }
    }

    @After
    fun close() {
        screen?.destroy()
        servers.forEach { it.close() }
    }

    private fun open(intent: Intent): LiveSessionActivity =
        Robolectric.buildActivity(LiveSessionActivity::class.java, intent).setup().also { screen = it }.get()

    /**
     * existing defaults to null and entity to -1; the type extra is always 3.
     */
    private fun open(id: Int, existing: String? = null, entity: Int = -1) = open(
        Intent(app, LiveSessionActivity::class.java).putExtra(LiveSessionActivity.PARAM_SESSION_ID, id)
            .putExtra(LiveSessionActivity.PARAM_TITLE, "Algebra").putExtra(LiveSessionActivity.PARAM_EXISTING, existing)
            .putExtra(LiveSessionActivity.PARAM_ENTITY_ID, entity).putExtra(LiveSessionActivity.PARAM_TYPE, 3))

    private fun LiveSessionActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun serve(vararg answers: JsonObject) = backend(*answers).also { servers += it }

    @Test
    fun startsANewSessionFromTheRouteAndShowsItLive() {
        val server = serve(existing, answer("POST", "/live/sessions/7/stream", 200, """{"status":"live"}"""))
        AppNavigator.openDeeplink(app, DeeplinkModel().apply { screen = "LIVE_CLASS"; paramOne = "7"; paramTwo = "Algebra" })
        val activity = open(shadowOf(app).nextStartedActivity)
        // Opening through a deeplink sends the new-session request and then posts to the stream
        // path, whose status shows on screen.
        waitUntil { activity.text(R.id.tv_live_status) == "live" }

        val asked = server.requestsTo("POST", "/live/sessions/existing").single()
        assertEquals("tok", asked.headers["x-access-token"])
        assertEquals(7, asked.json()["liveSessionId"].asInt)
        // A new session sends no isExistingSession flag, and the stream post body is empty.
        assertFalse(asked.json().has("isExistingSession"))
        assertEquals("{}", server.requestsTo("POST", "/live/sessions/7/stream").single().body)
        val vm = activity.viewModel
        assertEquals("k1", vm.streamKey)
        assertEquals(1, vm.textAnimationEnabled)
        assertTrue(vm.timerRunning && vm.active)
        // The timer starts from zero, so within its first ten seconds the text begins "00 : 00:
        // 0".
        waitUntil { activity.text(R.id.tv_live_timer).startsWith("00 : 00: 0") }
    }

    @Test
    fun aFailedSessionRequestShowsTheBackendsMessage() {
        serve(answer("POST", "/live/sessions/existing", 422, """{"message":"No slots left"}"""))
        val activity = open(7)
        // The backend's message is shown as a toast, and the timer never starts.
        waitUntil { ShadowToast.getTextOfLatestToast() == "No slots left" }
        assertFalse(activity.viewModel.timerRunning)
    }

    @Test
    fun joinsAnExistingSessionById() {
        val server = serve(answer("GET", "/live/sessions/7", 200, """{"existingData":{"title":"Physics","streamKey":"k2"}}"""),
            answer("POST", "/live/sessions/7/stream", 200, """{"status":"joined"}"""))
        // With existing "1" the screen fetches session 7 by GET instead of posting to /existing.
        val activity = open(7, existing = "1")
        waitUntil { activity.text(R.id.tv_live_status) == "joined" }
        assertEquals("Physics", activity.text(R.id.tv_live_title))
        val body = server.requestsTo("POST", "/live/sessions/7/stream").single().json()
        assertEquals("1", body["isExisting"].asString)
        assertEquals("k2", body["streamKey"].asString)
    }

    @Test
    fun schedulesTheSessionWhenAnEntityIsGiven() {
        val server = serve(answer("POST", "/live/sessions", 200, """{"status":"scheduled"}"""))
        // An entity id makes the screen schedule the session with one POST and skip the GET for an
        // existing session.
        val activity = open(7, existing = "1", entity = 12)
        waitUntil { activity.text(R.id.tv_live_status) == "scheduled" }
        val body = server.requestsTo("POST", "/live/sessions").single().json()
        assertEquals(listOf(12, 3, 7200, 1, 0, 1), listOf("entityId", "type", "expectedDuration", "expectedStudents", "isSchedule", "isExistingSession").map { body[it].asInt })
        assertEquals("Algebra", body["title"].asString)
        assertTrue(server.requestsTo("GET", "/live/sessions/7").isEmpty())
    }

    @Test
    fun endsTheClassAfterAFailedTry() {
        // The first status update fails with 500; the second succeeds.
        val server = serve(existing, answer("POST", "/live/sessions/7/stream", 200, """{"status":"live"}"""),
            answer("PUT", "/live/sessions/7/status", 500, """{"message":"down"}"""),
            answer("PUT", "/live/sessions/7/status", 200, """{"message":"Class ended"}"""))
        val activity = open(7)
        waitUntil { activity.viewModel.timerRunning }

        activity.findViewById<View>(R.id.btn_live_end).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Something went wrong" }
        // After the failed attempt the end-class value stays null and the screen stays open.
        assertNull(activity.viewModel.getEndClass().value)
        assertFalse(activity.isFinishing)

        activity.findViewById<View>(R.id.btn_live_end).performClick()
        waitUntil { activity.isFinishing }
        assertEquals("Class ended", ShadowToast.getTextOfLatestToast())
        // The successful attempt sends status 2.
        assertEquals(2, server.requestsTo("PUT", "/live/sessions/7/status").last().json()["status"].asInt)
        assertTrue(activity.viewModel.sessionEnded)
    }

    @Test
    fun endSessionStopsTheTimerTheThreadsAndTheMonitor() {
        val server = serve(existing, answer("POST", "/live/sessions/7/stream", 200, """{"status":"live"}"""))
        val activity = open(7)
        val vm = activity.viewModel
        waitUntil { vm.timerRunning }
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // While the session runs, exactly one network callback is registered.
        assertEquals(1, connectivity.networkCallbacks.size)
        // Points the upload test at the test server so it has a target to send to.
        vm.streamUrl = server.url + "upload"
        vm.startUploadTest()
        val upload = vm.uploadThread!!

        vm.endSession()
        // endSession clears the upload thread, unregisters the callback and stops the timer.
        assertNull(upload.thread)
        assertNull(vm.uploadThread)
        assertTrue(connectivity.networkCallbacks.isEmpty())
        assertFalse(vm.timerRunning)
        assertNoTickAfterTheStop(vm)
    }

    @Test
    fun aScreenClosedWithoutEndingTheSessionStopsItsTimerAndEvents() {
        serve(existing, answer("POST", "/live/sessions/7/stream", 200, """{"status":"live"}"""))
        val vm = open(7).viewModel
        waitUntil { vm.timerRunning }
        // Destroys the screen without calling endSession.
        screen!!.destroy(); screen = null
        AnalyticsTracker.SessionRepository.logger().eventBus().post(ChatEnabledEvent())
        // A chat event posted after the destroy adds no message, so the screen's bus subscription
        // ended with it.
        assertTrue(vm.getMessages().isEmpty())
        assertNoTickAfterTheStop(vm)
    }

    // a tick posted just before the stop may still arrive; none may come after it
    private fun assertNoTickAfterTheStop(vm: LiveSessionViewModel) {
        // Waits over a second, then drains the main looper so any tick already posted is
        // delivered. The marker set afterwards must survive another second and drain.
        Thread.sleep(1200)
        shadowOf(Looper.getMainLooper()).idle()
        vm.timerEvent.value = "stopped"
        Thread.sleep(1200)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("stopped", vm.timerEvent.value)
    }

    @Test
    fun chatToggleAddsTheNoticeAndSwitchesTheSound() {
        // No answers are scripted; the chat toggle only talks to the streaming helper and local
        // state.
        val activity = open(7)
        val vm = activity.viewModel
        activity.findViewById<View>(R.id.btn_live_chat).performClick()
        assertFalse(vm.soundPlayer.enabled)
        assertEquals("You disabled chat", activity.text(R.id.tv_live_chat))
        val sent = StreamingServerStandIn.sent.last()
        // The streaming helper records code 98 with enabled false.
        assertEquals(listOf(98, 0), listOf(sent.code, if (sent.enabled) 1 else 0))
        val notice = vm.getMessages().last()!!
        // A notice of type 98 from user 5 is added to the messages.
        assertEquals(listOf(98, 5), listOf(notice.type, notice.userId))

        activity.findViewById<View>(R.id.btn_live_chat).performClick()
        assertTrue(vm.soundPlayer.enabled)
        assertEquals("You enabled chat", activity.text(R.id.tv_live_chat))
        assertTrue(vm.getMessages().last()!!.chatEnabled)
    }

    @Test
    fun aSessionEndedEventEndsOnlyAnActiveSession() {
        val vm = open(7).viewModel
        val bus = AnalyticsTracker.SessionRepository.logger().eventBus()
        // Sets active directly, without a backend: the event ends the session only while active is
        // true.
        vm.active = false
        bus.post(SessionEndedEvent())
        assertFalse(vm.sessionEnded)
        vm.active = true
        bus.post(SessionEndedEvent())
        assertTrue(vm.sessionEnded)
    }

    @Test
    fun aDownloadTestReportsItsSpeed() {
        // A 200,000-character body gives the download test something measurable. The answer helper
        // takes JSON, so the text is wrapped in quotes.
        val files = BackendStandIn.of(answer("GET", "/files/", 200, "\"" + "x".repeat(200_000) + "\"")).also { servers += it }
        // The speed-test config and server list point the download at the file server above.
        serve(answer("GET", "/speedtest/config", 200, """{"lat":"12.97","lon":"77.59"}"""),
            answer("GET", "/speedtest/servers", 200, """{"servers":[{"url":"${files.url}files/stream1","name":"Near"}]}"""))
        val activity = open(7)
        waitUntil { activity.viewModel.getDownloadSpeed().value != null }
        assertEquals(1, files.requestsTo("GET", "/files/").size)
        assertTrue(activity.viewModel.downloadStatus.isNotEmpty())
        // The readout shows the same speed value the view model published, followed by "Mbps".
        assertTrue(activity.text(R.id.tv_live_speed).startsWith("Download ${activity.viewModel.getDownloadSpeed().value} Mbps"))
    }

    @Test
    fun theServerEndingTheRoomEndsTheClassOnScreen() {
        serve(existing, answer("POST", "/live/sessions/7/stream", 200, """{"status":"live"}"""))
        AppNavigator.openDeeplink(app, DeeplinkModel().apply { screen = "LIVE_CLASS"; paramOne = "7"; paramTwo = "Algebra" })
        val activity = open(shadowOf(app).nextStartedActivity)
        waitUntil { activity.viewModel.active }

        // The streaming helper ends room "7", which closes the screen with a toast and marks the
        // session ended.
        StreamingServerStandIn.end("7")
        waitUntil { activity.isFinishing }
        assertEquals("Class ended", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.viewModel.sessionEnded)
    }

    @Test
    fun theStreamsTracksListTheQualitiesAndAChoiceShowsInTheReadout() {
        // the device's H.264 decoder, as the host would list it
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.decoder").setCapabilities(
            MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(MediaFormat().apply { setString(MediaFormat.KEY_MIME, "video/avc") })
                .setProfileLevels(arrayOf(CodecProfileLevel().apply { profile = CodecProfileLevel.AVCProfileHigh; level = CodecProfileLevel.AVCLevel51 }))
                .setColorFormats(intArrayOf(CodecCapabilities.COLOR_FormatYUV420Flexible)).build()).build())
        // Three variants in the master playlist; only the 640x360 media playlist is answered.
        val variants = listOf(800_000 to "640x360", 2_500_000 to "1280x720", 5_000_000 to "1920x1080")
            .joinToString("") { (bandwidth, size) -> "#EXT-X-STREAM-INF:BANDWIDTH=$bandwidth,RESOLUTION=$size,CODECS=\"avc1.640028\"\n$size.m3u8\n" }
        // Playlists are given as JSON strings because the answer helper takes JSON text.
        val stream = BackendStandIn.of(answer("GET", "/live/index.m3u8", 200, JsonPrimitive("#EXTM3U\n$variants").toString()),
            answer("GET", "/live/640x360.m3u8", 200, JsonPrimitive("#EXTM3U\n#EXT-X-TARGETDURATION:4\n#EXTINF:4.0,\ns0.ts\n#EXT-X-ENDLIST\n").toString()))
            .also { servers += it }
        serve(answer("GET", "/speedtest/config", 200, """{"lat":"12.97","lon":"77.59"}"""),
            answer("GET", "/speedtest/servers", 200, """{"servers":[{"url":"${stream.url}live/index.m3u8","name":"Near"}]}"""))
        AppNavigator.openDeeplink(app, DeeplinkModel().apply { screen = "LIVE_CLASS"; paramOne = "7"; paramTwo = "Algebra" })
        val activity = open(shadowOf(app).nextStartedActivity)
        val list = activity.findViewById<LinearLayout>(R.id.ll_live_qualities)
        waitUntil { list.childCount > 0 }

        // The three variants appear highest first, with Auto appended after them.
        assertEquals(listOf("1080p FHD", "720p HD", "360", "Auto"), (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() })
        list.getChildAt(1).performClick()
        // Tapping the second entry (index 1) shows "Quality 1" in the readout.
        assertEquals("Quality 1", activity.text(R.id.tv_live_quality))
    }
}
