package live.session.analytics

import co.classplus.app.data.model.antmedia.Messages
import co.classplus.app.data.model.antmedia.RoomParticipants
import live.session.event.AudioOffEvent
import live.session.event.AudioOnEvent
import live.session.event.ChatDisabledEvent
import live.session.event.ChatEnabledEvent
import live.session.event.SessionEndedEvent
import live.session.event.VideoOffEvent
import live.session.event.VideoOnEvent
import streaming.StreamingServerStandIn

/**
 * The state of the live session this device is in: who started it, its chat messages, participants,
 * audio, recording and streaming flags, and the event bus that carries the room's events. It joins
 * the session's room at the streaming server (here its stand-in) and turns the room's events into
 * events on the bus.
 */
class SessionLogger {
    /**
     * Replaced on close, so a holder of the old bus or its stream hears nothing more and must call
     * eventBus() again.
     */
    private var bus = EventBus()
    private var sessionId = ""
    private var userId = 0
    private var appId = ""
    private var tutor = false
    private var streamType = 1
    private var userName = ""
    private var batchName = ""
    private var token: String? = null
    private var starting = false
    private var recording = false
    private var streaming = false
    private var messages = ArrayList<Messages?>()
    private var participants = ArrayList<RoomParticipants?>()

    fun eventBus(): EventBus = bus

    fun userId(): Int = userId

    fun setRecording(record: Boolean) {
        recording = record
    }

    /** Records who starts which session and joins its room. */
    fun startSession(sessionId: String, userId: Int, appId: String, isTutor: Boolean, streamType: Int,
                     userName: String, batchName: String, token: String?) {
        this.sessionId = sessionId
        this.userId = userId
        this.appId = appId
        this.tutor = isTutor
        this.streamType = streamType
        this.userName = userName
        this.batchName = batchName
        this.token = token
        starting = true
        // Room events come back through onRoomEvent; close leaves the room under the session id
        // stored here.
        StreamingServerStandIn.join(sessionId, userId, token, ::onRoomEvent)
    }

    /** Ends the start-up; the room stays joined until close. */
    fun stopSession() {
        starting = false
    }

    /** Leaves the room and ends the event stream; later subscribers get a fresh bus. */
    fun close() {
        // Leaves under the current session id, so close must come before resetSession clears it.
        StreamingServerStandIn.leave(sessionId)
        bus.close()
        bus = EventBus()
    }

    /** Forgets the session and its user. */
    fun resetSession() {
        // Chat, participants, streamType and the recording and streaming flags outlive the reset.
        sessionId = ""
        userId = 0
        appId = ""
        tutor = false
        userName = ""
        batchName = ""
        token = null
        starting = false
    }

    fun addMessage(message: Messages) {
        messages.add(message)
    }

    fun setMessages(list: ArrayList<Messages>) {
        // Copied, so later changes to the caller's list do not reach the chat.
        messages = ArrayList(list)
    }

    /**
     * The live list, not a copy: a caller's changes change the chat.
     */
    fun messages(): ArrayList<Messages?> = messages

    /** A copy of the chat, kept across a reset when chat is recorded. */
    fun savedMessages(): ArrayList<Messages> = ArrayList(messages.filterNotNull())

    /** Tidies the chat after it was set whole: empty entries are dropped. */
    fun refresh() {
        messages.removeAll { it == null }
    }

    fun setParticipants(list: ArrayList<RoomParticipants>) {
        participants = ArrayList(list)
    }

    fun roomParticipants(): ArrayList<RoomParticipants?> = participants

    /** Sets a participant's audio; for this device's user the bus hears AudioOn/AudioOff. */
    fun updateAudio(userId: Int, enabled: Boolean) {
        // Every entry with this user id is updated; null entries and unknown ids change nothing.
        participants.filter { it?.userId == userId }.forEach { it?.audioEnabled = enabled }
        // Posted even when no participant matched.
        if (userId == this.userId) bus.post(if (enabled) AudioOnEvent() else AudioOffEvent())
    }

    fun setStreaming(streaming: Boolean) {
        this.streaming = streaming
    }

    fun stopStreaming() {
        streaming = false
    }

    /** Sends a room event ([code] 98: chat on/off, 108: video on/off) to everyone in the session's room. */
    fun sendEvent(enabled: Boolean, code: Int, text: String) {
        // Sent under the current session id, which is empty before startSession and after
        // resetSession.
        StreamingServerStandIn.send(sessionId, code, enabled, text)
    }

    private fun onRoomEvent(code: Int, enabled: Boolean) {
        // Any other code is ignored.
        when (code) {
            CHAT -> bus.post(if (enabled) ChatEnabledEvent() else ChatDisabledEvent())
            VIDEO -> bus.post(if (enabled) VideoOnEvent() else VideoOffEvent())
            StreamingServerStandIn.ENDED -> bus.post(SessionEndedEvent())
        }
    }

    private companion object {
        const val CHAT = 98
        const val VIDEO = 108
    }
}
