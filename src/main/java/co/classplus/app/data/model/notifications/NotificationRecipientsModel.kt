package co.classplus.app.data.model.notifications

/** Who a notification of one recipient type goes to. */
class NotificationRecipientsModel(val recipients: List<Recipient>? = null) {
    /** One recipient, by name. */
    class Recipient(val name: String? = null)
}
