/*
 * Runs one live session screen's work: it fetches or creates the session over the network, runs
 * speed tests against the stream server, builds a video-quality list from the player's tracks and
 * keeps an elapsed-time clock. Network requests run on the io scheduler and post results to
 * LiveData on the ui scheduler. They are held in one CompositeDisposable that onCleared clears.
 * Shared session state lives in the logger from AnalyticsTracker.SessionRepository. This class
 * writes to that logger and listens on its event bus, flipping local flags as events arrive. The
 * speed-test steps hand off in turn: fetchLocality calls runServerSpeedTest, onStreamUrls starts a
 * download or upload thread, and onDownloadSpeed or onUploadSpeed turn the reported figure into a
 * status word.
 */
package live.session.viewmodel

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.base.BaseView
import app.base.BaseViewModel
import app.config.AppConfigHelper
import app.data.DataManager
import app.player.TrackSelectionUtil
import app.sound.NetworkMonitor
import app.sound.SoundPlayer
import app.sound.StatusEventLiveData
import app.sound.TimestampUtil
import app.util.rx.SchedulerProvider
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.antmedia.Messages
import co.classplus.app.data.model.antmedia.RoomParticipants
import co.classplus.app.data.model.antmedia.URLInfo
import co.classplus.app.data.model.antmedia.VideoQuality
import co.classplus.app.data.model.antmedia.createSessionRM.CreateOVLiveSessionResponseModel
import co.classplus.app.data.model.antmedia.models.getExistingSession.GetExistingSessionResponseModel
import co.classplus.app.data.model.liveClasses.EndLiveClassResponseModel
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.antmedia.utils.LiveEnumConstants
import co.classplus.app.utils.AppConstants
import co.lynde.ukfcw.R
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.DefaultTrackNameProvider
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import java.io.IOException
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import javax.inject.Inject
import kotlin.math.roundToInt
import live.session.analytics.AnalyticsTracker
import live.session.event.AudioOffEvent
import live.session.event.AudioOnEvent
import live.session.event.ChatDisabledEvent
import live.session.event.ChatEnabledEvent
import live.session.event.MessageEvent
import live.session.event.QualityChangedEvent
import live.session.event.SessionEndedEvent
import live.session.event.TimerTickEvent
import live.session.event.VideoOffEvent
import live.session.event.VideoOnEvent
import live.session.speedtest.DownloadTestThread
import live.session.speedtest.SpeedTestTask
import live.session.speedtest.UploadTestThread

/**
 * Built by injection. The BaseView receives this instance in init, and handleError and
 * restoreState are passed on to it.
 */
class LiveSessionViewModel @Inject constructor(application: Application,
                                               private val dataManager: DataManager,
                                               private val compositeDisposable: CompositeDisposable,
                                               private val schedulerProvider: SchedulerProvider,
                                               private val base: BaseView) : AndroidViewModel(application), BaseViewModel {

    init {
        // Hands this instance to the injected BaseView during construction, before any other
        // method can run.
        base.attachViewModel(this)
    }

    companion object {
        /**
         * Static, so every instance shares it. It stays null until initEventCallback runs, and the
         * last instance to call that method is the one whose trackEvent handles events.
         */
        var eventCallback: ((String, Bundle) -> Unit)? = null
    }

    // Session state
    private var userName = ""
    /**
     * Chooses the speed test in onStreamUrls: 1 runs the download test against the server's base
     * URL, and any other value runs the upload test against the full stream URL. It is also passed
     * to logger.startSession.
     */
    var streamType = 1
    private var chatEnabled = MutableLiveData<Boolean>()
    private val downloadSpeed = MutableLiveData<Int>()
    private val uploadSpeed = MutableLiveData<Int>()
    /**
     * Updated from QualityChangedEvent on the logger's event bus.
     */
    private val quality = MutableLiveData<Int>()

    fun getChatEnabled(): LiveData<Boolean> {
        return chatEnabled
    }

    fun getDownloadSpeed(): LiveData<Int> {
        return downloadSpeed
    }

    fun getUploadSpeed(): LiveData<Int> {
        return uploadSpeed
    }

    fun getQuality(): LiveData<Int> {
        return quality
    }

    private val createSessionResult = MutableLiveData<CreateOVLiveSessionResponseModel?>()
    private val existingSession = MutableLiveData<GetExistingSessionResponseModel?>()
    /**
     * Filled by createOvSessionNoParams and by the scheduled-session branch of requestSession, so
     * both paths land here.
     */
    private val createdSession = MutableLiveData<CreateOVLiveSessionResponseModel>()
    /**
     * Holds the server message when a request fails with a RetrofitException; any other throwable
     * sets it to null.
     */
    private val error = MutableLiveData<String>()
    /**
     * Set by updateSessionStatus, where null means the request failed.
     */
    private val endClass = MutableLiveData<EndLiveClassResponseModel?>()
    /**
     * Receives only the status field of createOvSession's response.
     */
    val statusEvent = StatusEventLiveData<String>()
    /**
     * Written from the timer thread with postValue once a second while the timer runs, in the
     * format built by formatElapsedTime.
     */
    val timerEvent = MutableLiveData<String>()

    fun getExistingSession(): LiveData<GetExistingSessionResponseModel?> {
        return existingSession
    }

    fun getCreatedSession(): LiveData<CreateOVLiveSessionResponseModel> {
        return createdSession
    }

    fun getError(): LiveData<String> {
        return error
    }

    fun getEndClass(): LiveData<EndLiveClassResponseModel?> {
        return endClass
    }

    var isTutor = false
    var videoEnabled = false
    /**
     * Built with the application context. createPlayer is called only from startNetworkMonitor,
     * and the enabled flag follows chat enabled and disabled events.
     */
    val soundPlayer = SoundPlayer(getApplication<Application>().applicationContext)
    var sessionId = ""
    var batchName = ""

    // Timer state
    private var startTime: Long = 0
    /**
     * One Timer serves the object's whole life. Once endSession or onCleared cancels it, it
     * rejects any new task, so startTimer works only before the session ends.
     */
    private val timer = Timer()
    /**
     * Set by endSession and read on the timer thread, which cancels the timer on its next tick
     * once this is true.
     */
    var sessionEnded = false
    var timerRunning = false

    // Client info
    var viewerCount = 0
    var sessionTitle = ""
    var streamKey = ""
    var active = false
    var pendingSave = false
    var audioEnabled = false
    /**
     * Lets sendSessionStart make the event-bus subscription only once per instance.
     */
    private var eventsSubscribed = false
    private var recordChat = false

    /**
     * Holds messages copied out of the logger by saveAndReset. sendSessionStart hands them back to
     * the logger when chat recording is on.
     */
    var savedMessages = ArrayList<Messages>()
    /**
     * Filled by collectQualities and addAutoQuality. Neither clears it first, so entries from
     * earlier calls stay.
     */
    var videoQualities = ArrayList<VideoQuality>()

    // Speed test results
    private var downloadSpeedValue = 0

    /**
     * Running sum of the size argument of every onDownloadSpeed call, used only in its log line.
     */
    private var downloadedTotal = 0
    /**
     * Empty until setSpeedStatus runs, then one of Poor, Average, Good or Excellent; uploadStatus
     * follows the same rule.
     */
    var downloadStatus = ""
    var uploadStatus = ""

    var liveStarted = false
    var textAnimationEnabled = 0
    var logoAnimationEnabled = 0
    var localLogEnabled = 0

    fun setRecordChat(record: Boolean) {
        // Kept locally for sendSessionStart, and the same value is passed to the logger.
        recordChat = record
        AnalyticsTracker.SessionRepository.logger().setRecording(record)
    }

    // Internal state
    var streamUrl: String? = null
    /**
     * Null until fetchLocality finds an address. It is passed to the server speed test, so a
     * failed or empty lookup sends null.
     */
    private var locality: String? = null
    var speedTest: SpeedTestTask? = null
    var downloadThread: DownloadTestThread? = null
    var uploadThread: UploadTestThread? = null
    var networkMonitor: NetworkMonitor? = null

    /**
     * Installs a static callback that forwards each event to trackEvent with the application-wide
     * context. Code without a reference to this instance can then log through it.
     */
    fun initEventCallback() {
        eventCallback = { eventType: String, bundle: Bundle ->
            trackEvent(ClassplusApplication.context, eventType, bundle)
        }
    }

    /**
     * Listens on the logger's event bus, with one branch per event type; types not listed are
     * ignored. The subscription sits in compositeDisposable, so onCleared ends it.
     */
    fun subscribeToEvents() {
        compositeDisposable.add(AnalyticsTracker.SessionRepository.logger().eventBus()
            .events()
            .subscribe { event ->
                if (event is SessionEndedEvent) {
                    // A session-ended event tears down only when active is true; otherwise it is
                    // ignored.
                    if (active) {
                        endSession()
                        networkMonitor?.stop()
                    }
                } else if (event is QualityChangedEvent) {
                    quality.value = event.quality
                } else if (event is VideoOffEvent) {
                    videoEnabled = false
                } else if (event is VideoOnEvent) {
                    videoEnabled = true
                } else if (event is AudioOffEvent) {
                    audioEnabled = false
                } else if (event is AudioOnEvent) {
                    audioEnabled = true
                } else if (event is ChatEnabledEvent) {
                    soundPlayer.enabled = true
                    // Takes the second space-separated token of the timestamp string as the
                    // message time. The disabled branch does the same.
                    val currentTime = TimestampUtil.getCurrentTimestampStringFormat().split(" ")[1]
                    val msgText = getApplication<Application>().applicationContext.resources
                        .getString(R.string.you_enabled_chat)
                    // Builds a local notice from the current user's name and logger user id. The
                    // last argument is true here and false in the disabled notice.
                    val message = Messages(
                        userName,
                        msgText,
                        currentTime,
                        98,
                        AnalyticsTracker.SessionRepository.logger().userId(),
                        true
                    )
                    AnalyticsTracker.SessionRepository.logger().addMessage(message)
                } else if (event is ChatDisabledEvent) {
                    soundPlayer.enabled = false
                    val currentTime = TimestampUtil.getCurrentTimestampStringFormat().split(" ")[1]
                    val msgText = getApplication<Application>().applicationContext.resources
                        .getString(R.string.you_disabled_chat)
                    val message = Messages(
                        userName,
                        msgText,
                        currentTime,
                        98,
                        AnalyticsTracker.SessionRepository.logger().userId(),
                        false
                    )
                    AnalyticsTracker.SessionRepository.logger().addMessage(message)
                } else if (event is MessageEvent) {
                    logMessage(event.logType, event.tag, event.log)
                }
            })
        // Set after subscribe, so a later sendSessionStart does not add a second subscription.
        eventsSubscribed = true
    }

    fun logMessage(logType: String, tag: String, log: String) {
    }

    /**
     * isExisting is added only when it is exactly the string "1"; null or any other value sends
     * streamKey alone. For example, "1" gives a body with both isExisting "1" and streamKey.
     */
    fun createSessionParams(isExisting: String?): JsonObject {
        val body = JsonObject()
        if (isExisting == "1") {
            body.addProperty("isExisting", isExisting)
        }
        body.addProperty("streamKey", streamKey)
        Log.i("Stream Key : ", streamKey)
        return body
    }

    /**
     * Walks every supported renderer, track group and track of the player's current mapping. It
     * appends one VideoQuality for each handled track whose name yields a numeric height. It
     * returns at once if the selector has no mapping yet. An exception is caught and logged, and
     * entries added before it stay.
     */
    fun collectQualities(trackSelector: DefaultTrackSelector) {
        try {
            val mappedTrackInfo = trackSelector.currentMappedTrackInfo ?: return

            if (mappedTrackInfo.rendererCount > 0) {
                for (rendererIndex in 0 until mappedTrackInfo.rendererCount) {
                    if (!TrackSelectionUtil.isSupportedRenderer(mappedTrackInfo, rendererIndex)) continue

                    val type = mappedTrackInfo.getRendererType(rendererIndex)
                    val trackGroupArray = mappedTrackInfo.getTrackGroups(rendererIndex)

                    for (groupIndex in 0 until trackGroupArray.length) {
                        for (trackIndex in 0 until trackGroupArray[groupIndex].length) {
                            // Only tracks the device reports as FORMAT_HANDLED are considered;
                            // other tracks are just logged.
                            val supported = mappedTrackInfo.getTrackSupport(rendererIndex, groupIndex, trackIndex) == C.FORMAT_HANDLED
                            if (supported) {
                                val selectionOverride =
                                    DefaultTrackSelector.SelectionOverride(groupIndex, trackIndex)
                                val trackNameProvider =
                                    DefaultTrackNameProvider(
                                        getApplication<Application>().applicationContext.resources
                                    )
                                val resolution = trackNameProvider.getTrackName(trackGroupArray[groupIndex].getFormat(trackIndex))
                                // an unnamed track ends the scan of this group
                                if (resolution == "Unknown") break

                                // height extraction
                                val parts = resolution.split(",")
                                // For a name like "1280 × 720, 2.50 Mbps", the comma split gives
                                // two parts; the first is split on × and its second half is
                                // trimmed to "720". A name with × but no comma takes the text
                                // after ×. Otherwise the whole name with spaces removed is used.
                                val height = if (parts.size == 2) parts[0].split("×")[1].replace(" ", "")
                                else if (resolution.contains("×")) resolution.split("×")[1].replace(" ", "")
                                else resolution.replace(" ", "")

                                // Non-numeric heights, such as a bitrate-only name, are dropped.
                                // Heights 700..800 get an HD suffix and 1000..1100 an FHD suffix.
                                // The start offset is the digit count plus 2 for "p ", so for
                                // "720p HD" start is 5 and only "HD" is styled.
                                if (height.matches(Regex("[0-9]+"))) {
                                    val builder = if (height.toInt() in 700..800) {
                                        SpannableStringBuilder(buildQualityLabel(height + "p HD", height.length + 2))
                                    } else if (height.toInt() in 1000..1100) {
                                        SpannableStringBuilder(buildQualityLabel(height + "p FHD", height.length + 2))
                                    } else {
                                        SpannableStringBuilder(height)
                                    }
                                    // Stores the raw track name and the bare digit string, while
                                    // builder holds the display text.
                                    videoQualities.add(
                                        VideoQuality(resolution, rendererIndex, selectionOverride, type, builder, height)
                                    )
                                }
                            }
                            Log.i(
                                "TrackSelection",
                                "track item $groupIndex: isTrackSupported: $supported"
                            )
                        }
                    }
                }
            }

            // Reverses the whole list after scanning, so the last track found comes first.
            videoQualities.reverse()

        } catch (e: Exception) {
            e.printStackTrace()
            logMessage("e", "getTrackSelectingInfo", "called " + e + e.message)
        }
    }

    /**
     * Shrinks the text from start to the end of label to 80% and colours it red. API 23 and up use
     * the getColor overload that takes a theme, passed null; older versions use the one-argument
     * form.
     */
    fun buildQualityLabel(label: String, start: Int): Spannable {
        val spannable = SpannableString(label)
        spannable.setSpan(RelativeSizeSpan(0.8f), start, spannable.length, 0)
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) {
            spannable.setSpan(
                ForegroundColorSpan(getApplication<Application>().applicationContext.resources.getColor(R.color.colorRed, null)),
                start,
                spannable.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } else {
            spannable.setSpan(
                ForegroundColorSpan(getApplication<Application>().applicationContext.resources.getColor(R.color.colorRed)),
                start,
                spannable.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return spannable
    }

    fun syncAudio(isEnabled: Boolean) {
        val logger = AnalyticsTracker.SessionRepository.logger()
        // Reports the audio state for the current user's own id.
        logger.updateAudio(logger.userId(), isEnabled)
    }

    /**
     * The session is started with ids, role, name and token before saved messages are restored.
     * The event subscription is made at most once, and stopSession is called last.
     */
    fun sendSessionStart() {
        val logger = AnalyticsTracker.SessionRepository.logger()
        logger.startSession(sessionId, dataManager.userId, AppConfigHelper.appId(), isTutor, streamType, userName, batchName, dataManager.token)
        if (recordChat) {
            logger.setMessages(savedMessages)
            logger.refresh()
        }
        if (!eventsSubscribed) {
            subscribeToEvents()
        }
        logger.stopSession()
    }

    fun initLiveSession() {
        // Sets isTutor from the stored user type before sendSessionStart passes it to
        // logger.startSession.
        isTutor = dataManager.userType == AppConstants.ROLE_TYPE.TUTOR.value
        sendSessionStart()
    }

    /**
     * Replaces any earlier monitor without stopping it. start gets the application context before
     * startListening, and the sound player is created in between.
     */
    fun startNetworkMonitor() {
        networkMonitor = NetworkMonitor()
        networkMonitor?.start(getApplication<Application>().applicationContext)
        soundPlayer.createPlayer()
        networkMonitor?.startListening()
    }

    fun startDownloadTest(testUrl: String) {
        // Passes the URL, this view model and the value 1 to the thread. The reference is kept so
        // onDownloadSpeed and endSession can interrupt it.
        downloadThread = DownloadTestThread(testUrl, this@LiveSessionViewModel, 1)
        downloadThread?.start()
    }

    // Network calls through Retrofit and RxJava
    fun createOvSession(sessionId: Int, isExisting: String?) {
        compositeDisposable.add(dataManager
            .createOVLiveSession(dataManager.token,sessionId, createSessionParams(isExisting))
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe(
                { response -> statusEvent.value = response.status },
                { t ->
                    error.value = (t as? RetrofitException)?.errorMessage
                }
            ))
    }

    /**
     * Clears pending requests and the event-bus subscription and cancels the timer, so none of
     * them deliver anything afterwards.
     */
    override fun onCleared() {
        Log.e("MainViewModel", "OnCleared mainViewModel")
        compositeDisposable.clear()
        timer.cancel()
        super.onCleared()
    }

    /**
     * Schedules a task every 1000 ms, starting at once; each call adds another task to the same
     * timer. The task runs on the timer thread, hence postValue. On the tick that sees
     * sessionEnded, the time and the TimerTickEvent are still posted and then the timer stops.
     */
    fun startTimer() {
        timerRunning = true
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                val time = formatElapsedTime()
                timerEvent.postValue(time)
                if (sessionEnded) {
                    timer.cancel()
                    timer.purge()
                }
                AnalyticsTracker.SessionRepository.logger().eventBus()
                    .post(TimerTickEvent(time))
            }
        }, 0L, 1000L)
    }

    /**
     * Same request as createOvSession but with an empty JSON body, and the full response goes to
     * createdSession. requestSession calls it after storing an existing session's details.
     */
    fun createOvSessionNoParams(sessionId: Int) {
        compositeDisposable.add(dataManager
            .createOVLiveSession(dataManager.token, sessionId, JsonObject())
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe(
                { response -> createdSession.value = response },
                { t -> error.value = (t as? RetrofitException)?.errorMessage }
            ))
    }

    fun setUserName(name: String) {
        userName = name
    }

    /**
     * Finds the first entry whose bitrate equals quality and appends a copy whose display text is
     * the localized auto string. With no match nothing is added. The copy goes to the end, after
     * collectQualities' reversal.
     */
    fun addAutoQuality(quality: String) {
        val index = videoQualities.indexOfFirst { it.bitrate == quality }
        if (index >= 0) {
            val autoQuality = VideoQuality(
                videoQualities[index].trackLabel,
                videoQualities[index].rendererIndex,
                videoQualities[index].selectionOverride,
                videoQualities[index].type,
                SpannableStringBuilder(ClassplusApplication.context.getString(R.string.auto)),
                videoQualities[index].bitrate
            )
            videoQualities.add(autoQuality)
            Log.e("Added Auto", "addAutoQuality")
            logMessage("i", "addAutoQuality", "called, bitrate = " + videoQualities[index].bitrate)
        }
    }

    fun startUploadTest() {
        // Uses the full streamUrl, which is still null if onStreamUrls has not run.
        val url = streamUrl
        uploadThread = UploadTestThread(url,  this@LiveSessionViewModel)
        uploadThread?.thread = uploadThread
        uploadThread?.start()
    }

    /**
     * Needs to run before startTimer; otherwise startTime stays 0 and formatElapsedTime returns an
     * empty string.
     */
    fun markStartTime() {
        startTime = System.currentTimeMillis()
    }

    /**
     * Splits elapsed milliseconds into hours, minutes and seconds. Example: 3,725,000 ms gives 1 h
     * with 125,000 ms left, then 2 min with 5,000 ms left, then 5 s, so "01 : 02: 05". Hours of
     * three or more digits return an empty string, which a startTime of 0 always produces.
     */
    fun formatElapsedTime(): String {
        val elapsed = System.currentTimeMillis() - startTime
        val hours = (elapsed / 3600000).toInt()
        if (hours.toString().length > 2) return ""
        val remainingTime = elapsed - 3600000 * hours
        val minutes = remainingTime.toInt() / 60000
        val remainingTimeAfterMinutes = remainingTime - 60000 * minutes
        val seconds = remainingTimeAfterMinutes.toInt() / 1000

        // Only single-digit values go through the 00 pattern; two-digit values are used as they
        // are.
        val formatter: NumberFormat = DecimalFormat("00")
        var secondsStr = seconds.toString()
        var minutesStr = minutes.toString()
        var hoursStr = hours.toString()

        if (secondsStr.length == 1) secondsStr = formatter.format(seconds)
        if (minutesStr.length == 1) minutesStr = formatter.format(minutes)
        if (hoursStr.length == 1) hoursStr = formatter.format(hours)

        // The separators differ, " : " after hours and ": " after minutes, and both timerEvent and
        // TimerTickEvent carry exactly this text.
        return "$hoursStr : $minutesStr: $secondsStr"
    }

    fun initSpeedTest() {
        // Creates the task that runServerSpeedTest reuses later and starts it with the config step
        // and an empty locality argument.
        speedTest = SpeedTestTask()
        speedTest?.execute(LiveEnumConstants.SPEED_TEST_CONFIG.ordinal, this@LiveSessionViewModel, "")
    }


    /**
     * The annotation permits the null assignment in the error branch, where endClass signals
     * failure instead of using the error LiveData.
     */
    @SuppressLint("NullSafeMutableLiveData")
    fun updateSessionStatus(sessionId: Int, status: Int?) {
        compositeDisposable.add(dataManager
            .updateSessionStatus(dataManager.token, sessionId, status)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe(
                { response -> endClass.value = response },
                { _ -> endClass.value = null }
            ))
    }

    /**
     * Success posts the session to existingSession; failure goes to error like the other requests.
     */
    fun fetchSessionById(id: Int) {
        compositeDisposable.add(dataManager
            .getSessionById(dataManager.token, id)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe(
                { response -> existingSession.value = response },
                { t-> error.value = (t as? RetrofitException)?.errorMessage }
            ))
    }

    /**
     * Synchronized so two callers, such as the event-bus subscription and the screen, cannot tear
     * down at the same time. It also resets localLogEnabled and sets sessionEnded, which the timer
     * thread reads.
     */
    @Synchronized
    fun endSession() {
        logMessage("i", "session ended", "called")
        localLogEnabled = 0
        sessionEnded = true
        timerRunning = false
        timer.cancel()
        timer.purge()
        // Threads are interrupted and their references dropped. Later onDownloadSpeed or
        // onUploadSpeed calls then find null and skip their interrupt.
        downloadThread?.interrupt()
        downloadThread = null
        uploadThread?.interrupt()
        uploadThread = null
        AnalyticsTracker.SessionRepository.logger().close()
        networkMonitor?.stop()
        networkMonitor = null
    }

    /**
     * Adds user_id and phone to the caller's bundle and copies every bundle entry into Crashlytics
     * custom keys as strings, with null becoming "null". It then writes a Crashlytics log line and
     * logs an Analytics event, both named with the liveSessionActivity_ prefix.
     */
    fun trackEvent(context: Context, eventType: String, bundle: Bundle) {
        bundle.putString("user_id", dataManager.userId.toString())
        bundle.putString("phone", dataManager.phone.toString())
        FirebaseCrashlytics.getInstance().sendUnsentReports()
        for (key in bundle.keySet()) {
            FirebaseCrashlytics.getInstance().setCustomKey(key, bundle[key].toString())
        }
        FirebaseCrashlytics.getInstance().log("liveSessionActivity_$eventType")
        FirebaseAnalytics.getInstance(context).logEvent("liveSessionActivity_$eventType", bundle)
    }

    /**
     * Three paths. isExisting with an entityId other than -1 or 0 creates a scheduled session into
     * createdSession. isExisting with -1 or 0 fetches the session by id into existingSession.
     * Otherwise the existing session's details are fetched and stored, then
     * createOvSessionNoParams follows.
     */
    fun requestSession(sessionId: Int, isExisting: Boolean, extra: String?, entityId: Int, type: Int, title: String) {
        if (isExisting) {
            if (entityId != -1 && entityId != 0) {

                compositeDisposable.add(dataManager
                    .createScheduledSession(dataManager.token, createScheduleParams(entityId, type, title, extra))
                    .subscribeOn(schedulerProvider.io())
                    .observeOn(schedulerProvider.ui())
                    .subscribe(
                        { response -> createdSession.value = response },
                        { t ->
                            error.value = (t as? RetrofitException)?.errorMessage
                        }
                    ))
            } else fetchSessionById(sessionId)
        } else {
            compositeDisposable.add(dataManager
                .fetchExistingSession(dataManager.token, createExistingParams(sessionId, extra))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { response ->
                        sessionTitle = response.existingData.title
                        // The stream key is asserted non-null. It and the title and three flags
                        // are copied before the follow-up request is made.
                        streamKey = response.existingData.streamKey!!
                        textAnimationEnabled = response.existingData.isTextAnimationEnabled
                        logoAnimationEnabled = response.existingData.isLogoAnimationEnabled
                        localLogEnabled = response.existingData.isLocalLogEnabled

                        createOvSessionNoParams(sessionId)
                    },
                    { t -> error.value =
                        (t as? RetrofitException)?.errorMessage}
                ))
        }
    }

    fun onDownloadSpeed(speed: String, size: Int) {
        // The speed arrives as text and is rounded, so "4.6" becomes 5 and rates Good; a
        // non-numeric string throws. The thread is interrupted after the report, and the status
        // word is set before downloadSpeed notifies observers.
        downloadSpeedValue = speed.toDouble().roundToInt()
        downloadedTotal += size
        Log.e("downloadtest :", "$speed,$downloadedTotal")
        downloadThread?.interrupt()
        setSpeedStatus(LiveEnumConstants.DOWNLOAD.ordinal, downloadSpeedValue)
        downloadSpeed.value = downloadSpeedValue
    }

    fun fetchLocality(coordinates: HashMap<String, String>) {
        // Needs both lat and lon keys, and a missing key throws. The geocoder call blocks the
        // calling thread. An IOException is logged and leaves locality null, and in every case
        // runServerSpeedTest runs next.
        var addresses: MutableList<Address?>? = null
        val geocoder = Geocoder(getApplication<Application>().applicationContext, Locale.getDefault())
        try {
            addresses = geocoder.getFromLocation(coordinates["lat"]!!.toDouble(), coordinates["lon"]!!.toDouble(), 1)
        } catch (e: IOException) {
            e.printStackTrace()
            logMessage("e", "postServerConfigData", "called " + e + e.message)

        }
        locality = addresses?.firstOrNull()?.locality
        runServerSpeedTest()

    }

    fun onStreamUrls(servers: HashMap<String, URLInfo?>) {
        streamUrl = servers.entries.iterator().next().key
        var url = streamUrl
        if (url != null) {
            val segments = streamUrl!!.split("/")
            url = url.replace(segments.last(), "")
        }
        if (streamType == 1)
            url?.let { startDownloadTest(it) }
        else startUploadTest()
    }

    fun onUploadSpeed(speed: Double) {
        // Rounding maps 2.4 to 2, which rates Poor. The status is set before uploadSpeed notifies
        // observers, then the upload thread is interrupted.
        setSpeedStatus(LiveEnumConstants.UPLOAD.ordinal, speed.roundToInt())
        uploadSpeed.value = speed.roundToInt()
        uploadThread?.interrupt()
    }

    /**
     * Copies the logger's saved messages into savedMessages before its participants and messages
     * are emptied and streaming stops. sendSessionStart can then restore them when chat recording
     * is on.
     */
    fun saveAndReset() {
        val logger = AnalyticsTracker.SessionRepository.logger()
        savedMessages = logger.savedMessages()
        logger.setParticipants(ArrayList())
        logger.stopStreaming()
        logger.setStreaming(false)
        logger.setMessages(ArrayList())
        logger.resetSession()
    }

    /**
     * Buckets the rounded value: 2 or less is Poor, 3 is Average, 4 to 8 is Good and above 8 is
     * Excellent. For example, 5 maps to 8, giving Good. A type equal to DOWNLOAD's ordinal writes
     * downloadStatus; any other value writes uploadStatus.
     */
    fun setSpeedStatus(type: Int, speed: Int) {
        val status = when {
            speed <= 2 -> 2
            speed <= 3 -> 3
            speed <= 8 -> 8
            speed <= 15 -> 15
            speed > 15 -> 15
            else -> 0
        }
        when (status) {
            2 -> if (type == LiveEnumConstants.DOWNLOAD.ordinal) downloadStatus = "Poor" else uploadStatus = "Poor"
            3 -> if (type == LiveEnumConstants.DOWNLOAD.ordinal) downloadStatus = "Average" else uploadStatus = "Average"
            8 -> if (type == LiveEnumConstants.DOWNLOAD.ordinal) downloadStatus = "Good" else uploadStatus = "Good"
            15 -> if (type == LiveEnumConstants.DOWNLOAD.ordinal) downloadStatus = "Excellent" else uploadStatus = "Excellent"
        }
    }

    fun sendEnabledEvent() {
        // Sends the sound player's current enabled flag to the logger.
        AnalyticsTracker.SessionRepository.logger().sendEvent(soundPlayer.enabled, 98, "")
    }

    /**
     * liveSessionId is always set. isExistingSession is added as the number 1 only when the string
     * is exactly "1".
     */
    fun createExistingParams(sessionId: Int, isExisting: String?): JsonObject {
        val body = JsonObject()
        body.addProperty("liveSessionId", sessionId)
        if (isExisting == "1")
            body.addProperty("isExistingSession", 1)
        return body
    }

    fun sendEvent(isEnable: Boolean) {
        AnalyticsTracker.SessionRepository.logger().sendEvent(isEnable, 108, "")

    }

    /**
     * Builds the scheduled-session body. Apart from type, entityId and title, every field is a
     * fixed value, and isExistingSession is added only when sessionType is "1".
     */
    fun createScheduleParams(entityId: Int, type: Int, title: String, sessionType: String?): JsonObject {
        val body = JsonObject()
        body.addProperty("type", type)
        body.addProperty("entityId", entityId)
        body.addProperty("title", title)
        body.addProperty("expectedDuration", 7200)
        body.addProperty("expectedStudents", 1)
        body.addProperty("isSchedule", 0)
        body.addProperty("sendSms", 1)
        body.addProperty("isWeb", 1)
        body.addProperty("showVideoOnWeb", 1)
        if (sessionType == "1")
            body.addProperty("isExistingSession", 1)
        return body
    }

    fun runServerSpeedTest() {
        // Does nothing if initSpeedTest has not created the task. Otherwise it runs the servers
        // step with the locality from fetchLocality, which may be null.
        speedTest?.execute(LiveEnumConstants.SPEED_TEST_SERVERS.ordinal, this@LiveSessionViewModel, locality)

    }

    /**
     * Reads from the logger on every call; this class keeps no copy, and getMessages works the
     * same way.
     */
    fun roomParticipants(): ArrayList<RoomParticipants?> {
        return AnalyticsTracker.SessionRepository.logger().roomParticipants()
    }

    fun getMessages(): ArrayList<Messages?> {
        return AnalyticsTracker.SessionRepository.logger().messages()
    }

    override fun handleError(error: RetrofitException, retryBundle: Bundle?, retryAction: String) {
        // Passes the error straight to the injected BaseView, as restoreState below does for saved
        // state.
        base.handleError(error,retryBundle,retryAction)
    }

    override fun restoreState(bundle: Bundle?, action: String?) {
        base.restoreState(bundle,action)
    }
}
