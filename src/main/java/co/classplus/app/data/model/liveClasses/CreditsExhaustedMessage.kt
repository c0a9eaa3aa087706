package co.classplus.app.data.model.liveClasses

import co.classplus.app.data.model.common.deeplink.DeeplinkModel

/** The backend's note that credits have run out, with an optional link to recharge them. */
class CreditsExhaustedMessage(val text: String? = null, val rechargeCta: RechargeCta? = null) {
    /** The recharge link: its words and the screen it opens. */
    class RechargeCta(val text: String? = null, val deeplink: DeeplinkModel? = null)
}
