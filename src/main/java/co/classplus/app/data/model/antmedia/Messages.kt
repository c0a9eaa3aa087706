package co.classplus.app.data.model.antmedia

/**
 * A chat line of a live session: the sender's name, the text, the time of day, its kind (98 is the
 * notice that chat was turned on or off), the sender's user id, and whether chat was on.
 */
data class Messages(
    val name: String,
    val message: String,
    val time: String,
    val type: Int,
    val userId: Int,
    val chatEnabled: Boolean
)
