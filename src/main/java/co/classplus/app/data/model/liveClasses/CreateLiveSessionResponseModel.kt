package co.classplus.app.data.model.liveClasses

/** The answer to opening a live session: the session to join. */
class CreateLiveSessionResponseModel(val data: LiveSessionData? = null) {
    /** The session's id and the address to join it at. */
    class LiveSessionData(val sessionId: Int = 0, val url: String? = null)
}
