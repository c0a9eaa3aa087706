package co.classplus.app.data.model.dynamiccards

import co.classplus.app.data.model.common.deeplink.DeeplinkModel

/** What the home screen shows of a loaded card: its title or text, and where tapping it leads. */
class CardModel(val title: String?, val text: String?, val deeplink: DeeplinkModel?)
