package co.classplus.app.data.model.notifications

import co.classplus.app.data.model.liveClasses.CreditsExhaustedMessage

/**
 * Who a notification of one recipient type goes to; [creditsExhaustedMessage] is there when the
 * SMS credits to send it have run out.
 */
class NotificationRecipientsModel(
    val recipients: List<Recipient>? = null,
    val creditsExhaustedMessage: CreditsExhaustedMessage? = null
) {
    /** One recipient, by name. */
    class Recipient(val name: String? = null)
}
