// Stand-in for the live-streaming server's session rooms, a host that can't be had here. A device
// joins a session's room and sends room events to it; the server hands each event to everyone in
// the room, the sender too; the session's host can end the room. This stand-in keeps what it was
// sent and hands each event back to the devices in this process that joined that room; a test's own
// end call ends a room as its host would.
package streaming

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object StreamingServerStandIn {

    /** A room event as the server received it. */
    class Sent(val sessionId: String, val code: Int, val enabled: Boolean, val text: String)

    /** Every room event received, in order. */
    val sent: MutableList<Sent> = CopyOnWriteArrayList()

    /** The code of the event that a room's devices hear when the server ends the room. */
    const val ENDED = 0

    private val rooms = ConcurrentHashMap<String, (Int, Boolean) -> Unit>()

    /**
     * Keeps one handler per session, so a second join replaces the first; userId and token are not
     * checked.
     */
    fun join(sessionId: String, userId: Int, token: String?, onEvent: (code: Int, enabled: Boolean) -> Unit) {
        rooms[sessionId] = onEvent
    }

    fun leave(sessionId: String) {
        rooms.remove(sessionId)
    }

    fun send(sessionId: String, code: Int, enabled: Boolean, text: String) {
        sent.add(Sent(sessionId, code, enabled, text))
        rooms[sessionId]?.invoke(code, enabled)
    }

    /** Ends the session's room, as its host does: the devices that joined it hear ENDED. */
    fun end(sessionId: String) {
        rooms.remove(sessionId)?.invoke(ENDED, false)
    }
}
