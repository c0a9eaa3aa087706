package live.session.ui

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.base.ViewModelFactory
import app.data.DataManager
import co.classplus.app.ui.base.BaseActivity
import co.lynde.ukfcw.R
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import live.session.analytics.AnalyticsTracker
import live.session.event.QualityChangedEvent
import live.session.event.SessionEndedEvent
import live.session.viewmodel.LiveSessionViewModel
import javax.inject.Inject

/**
 * The live class screen: it starts a new session or joins an existing one (session id, title and
 * flag from its extras), runs the timer, the network monitor and the speed test, shows what the
 * view model reports, turns chat on and off, and ends the class. It plays the session's stream and
 * lists its qualities; the one chosen is played. A class that the server ends closes as the tutor's does.
 */
class LiveSessionActivity : BaseActivity() {
    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    @Inject
    lateinit var dataManager: DataManager

    lateinit var viewModel: LiveSessionViewModel
    private var sessionId = 0
    private var existingFlag: String? = null
    private var serverEnd: Disposable? = null
    private var player: ExoPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before viewModelFactory and dataManager are read below.
        mActivityComponent.inject(this)
        setContentView(R.layout.activity_live_session)
        viewModel = ViewModelProvider(this, viewModelFactory).get(LiveSessionViewModel::class.java)
        // 0 when the extra is absent.
        sessionId = intent.getIntExtra(PARAM_SESSION_ID, 0)
        existingFlag = intent.getStringExtra(PARAM_EXISTING)
        val title = intent.getStringExtra(PARAM_TITLE) ?: ""
        text(R.id.tv_live_title, title)
        viewModel.sessionId = sessionId.toString()
        viewModel.setUserName(dataManager.getCurrentUserName() ?: "")
        observe()

        findViewById<Button>(R.id.btn_live_chat).setOnClickListener { toggleChat() }
        findViewById<Button>(R.id.btn_live_end).setOnClickListener {
            viewModel.updateSessionStatus(sessionId, STATUS_ENDED)
        }

        viewModel.initEventCallback()
        viewModel.initLiveSession()
        // subscribed after the view model, which ends an active session on this event: the screen then shows it and closes
        serverEnd = AnalyticsTracker.SessionRepository.logger().eventBus().events()
            .filter { it is SessionEndedEvent }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Only a session the view model has marked ended closes the screen; otherwise the
                // event is ignored here.
                if (viewModel.sessionEnded) {
                    showMessage(getString(R.string.live_class_ended))
                    finish()
                }
            }
        viewModel.startNetworkMonitor()
        viewModel.initSpeedTest()
        // Set after initSpeedTest creates speedTest; the stream url the speed test finds starts
        // playback.
        viewModel.speedTest?.onStreamUrl = ::play
        // -1 and 0 are used when the entity id and type extras are absent.
        viewModel.requestSession(sessionId, existingFlag == "1", existingFlag,
            intent.getIntExtra(PARAM_ENTITY_ID, -1), intent.getIntExtra(PARAM_TYPE, 0), title)
    }

    private fun observe() {
        viewModel.getExistingSession().observe(this) { session ->
            val data = session?.existingData ?: return@observe
            viewModel.sessionTitle = data.title
            viewModel.streamKey = data.streamKey ?: ""
            text(R.id.tv_live_title, data.title)
            // Created only after the title and stream key are stored on the view model.
            viewModel.createOvSession(sessionId, existingFlag)
        }
        // Both the created session and a later status can start the class; goLive starts it only
        // once.
        viewModel.getCreatedSession().observe(this) { goLive(it.status) }
        viewModel.statusEvent.observe(this) { goLive(it) }
        viewModel.getError().observe(this) { showMessage(it) }
        viewModel.getEndClass().observe(this) { answer ->
            if (answer == null) {
                showMessage(getString(R.string.something_went_wrong))
            } else {
                viewModel.endSession()
                showMessage(answer.message ?: getString(R.string.live_class_ended))
                finish()
            }
        }
        // Both speeds redraw one line; a speed not yet measured shows as "-".
        viewModel.getDownloadSpeed().observe(this) { showSpeed() }
        viewModel.getUploadSpeed().observe(this) { showSpeed() }
        viewModel.getQuality().observe(this) { text(R.id.tv_live_quality, getString(R.string.live_quality, it)) }
        viewModel.timerEvent.observe(this) { text(R.id.tv_live_timer, it) }
    }

    /** The session is live: its status is shown and the timer starts once. */
    private fun goLive(status: String?) {
        text(R.id.tv_live_status, status ?: "")
        // Also never starts once the class has ended.
        if (viewModel.liveStarted || viewModel.sessionEnded) return
        viewModel.liveStarted = true
        viewModel.active = true
        viewModel.markStartTime()
        viewModel.startTimer()
    }

    /** Sends the other chat state to the room; the room's answer adds the notice to the chat. */
    private fun toggleChat() {
        // The button's label follows this flipped flag.
        viewModel.soundPlayer.enabled = !viewModel.soundPlayer.enabled
        viewModel.sendEnabledEvent()
        // Shows the last message present now, which can precede the notice the room's answer adds.
        text(R.id.tv_live_chat, viewModel.getMessages().lastOrNull()?.message ?: "")
        findViewById<Button>(R.id.btn_live_chat).setText(
            if (viewModel.soundPlayer.enabled) R.string.live_disable_chat else R.string.live_enable_chat)
    }

    /** Plays the stream; once its tracks are known, lists their qualities with an automatic entry for the playing one. */
    private fun play(url: String) {
        val selector = DefaultTrackSelector(this)
        player = ExoPlayer.Builder(this).setTrackSelector(selector).build().apply {
            addListener(object : Player.Listener {
                override fun onTracksChanged(tracks: Tracks) {
                    // a chosen quality changes the tracks again: the list is built once
                    if (viewModel.videoQualities.isNotEmpty()) return
                    viewModel.collectQualities(selector)
                    // With no video quality found, nothing is listed.
                    val video = viewModel.videoQualities.firstOrNull() ?: return
                    // the playing track's height, as collectQualities takes each track's from its name
                    val playing = (currentTrackSelections[video.rendererIndex] as? ExoTrackSelection)?.selectedFormat
                    // When no format is selected, the height is passed as the text "null".
                    viewModel.addAutoQuality(playing?.height.toString())
                    // Each entry's index is its position in videoQualities, which choose reads
                    // back.
                    viewModel.videoQualities.forEachIndexed { index, quality ->
                        findViewById<LinearLayout>(R.id.ll_live_qualities).addView(TextView(this@LiveSessionActivity).apply {
                            text = quality.label
                            setOnClickListener { choose(selector, index) }
                        })
                    }
                }
            })
            setMediaItem(MediaItem.fromUri(url))
            prepare()
        }
    }

    /** Plays the chosen quality's track and tells the session, whose readout shows it. */
    private fun choose(selector: DefaultTrackSelector, index: Int) {
        val quality = viewModel.videoQualities[index]
        // Before the tracks are mapped there is nothing to override, and the choice is dropped.
        val groups = selector.currentMappedTrackInfo?.getTrackGroups(quality.rendererIndex) ?: return
        selector.setParameters(selector.buildUponParameters().setSelectionOverride(quality.rendererIndex, groups, quality.selectionOverride))
        AnalyticsTracker.SessionRepository.logger().eventBus().post(QualityChangedEvent(index))
    }

    private fun showSpeed() {
        val down = viewModel.getDownloadSpeed().value?.let { "$it Mbps ${viewModel.downloadStatus}" } ?: "-"
        val up = viewModel.getUploadSpeed().value?.let { "$it Mbps ${viewModel.uploadStatus}" } ?: "-"
        text(R.id.tv_live_speed, getString(R.string.live_speed, down, up))
    }

    private fun text(id: Int, value: CharSequence) {
        findViewById<TextView>(id).text = value
    }

    override fun onDestroy() {
        // Disposed first so the closing screen is not called back.
        serverEnd?.dispose()
        player?.release()
        // Only when leaving for good and not already ended; a rotation keeps the session running.
        if (isFinishing && !viewModel.sessionEnded) viewModel.endSession()
        super.onDestroy()
    }

    companion object {
        const val PARAM_SESSION_ID = "PARAM_SESSION_ID"
        const val PARAM_TITLE = "PARAM_TITLE"
        /** "1" joins an existing session; anything else starts a new one. */
        const val PARAM_EXISTING = "PARAM_EXISTING"
        const val PARAM_ENTITY_ID = "PARAM_ENTITY_ID"
        const val PARAM_TYPE = "PARAM_TYPE"
        /** The status a live class gets when its tutor ends it. */
        const val STATUS_ENDED = 2
    }
}
