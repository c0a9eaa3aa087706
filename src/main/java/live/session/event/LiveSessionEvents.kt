package live.session.event

/** The room turned the user's audio off. */
class AudioOffEvent

/** The room turned the user's audio on. */
class AudioOnEvent

/** The room turned chat off. */
class ChatDisabledEvent

/** The room turned chat on. */
class ChatEnabledEvent

/** The user's video went off. */
class VideoOffEvent

/** The user's video went on. */
class VideoOnEvent

/** The session was ended. */
class SessionEndedEvent

/** A log line of the session: its level ("i", "e"), tag and text. */
class MessageEvent(val logType: String, val tag: String, val log: String)

/** The player switched to another video quality (its index in the quality list). */
class QualityChangedEvent(val quality: Int)

/** One second of the session's timer passed; [time] is the elapsed time as shown. */
class TimerTickEvent(val time: String)
