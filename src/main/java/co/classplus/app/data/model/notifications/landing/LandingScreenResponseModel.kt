package co.classplus.app.data.model.notifications.landing

/** What the notifications landing screen shows: the notifications sent so far. */
class LandingScreenResponseModel(val notifications: List<Notification>? = null) {
    /** One sent notification. */
    class Notification(val id: Int = 0, val title: String? = null)
}
