package co.classplus.app.data.model.antmedia

/** Someone in a live session's room, with whether their audio is on. */
data class RoomParticipants(val userId: Int, val name: String, var audioEnabled: Boolean)
