package co.classplus.app.data.model.chatV2

import co.classplus.app.data.model.common.deeplink.DeeplinkModel

/** One entry of the chat options sheet: its text, its icon's address and the screen it opens. */
class BottomSheetOption(val text: String? = null, val icon: String? = null, val deeplink: DeeplinkModel = DeeplinkModel())
