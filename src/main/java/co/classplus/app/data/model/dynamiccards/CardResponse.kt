package co.classplus.app.data.model.dynamiccards

/**
 * The backend's answer for one home-feed card: the card's [data] (null when the card has nothing
 * to show) and the position the backend would move it to.
 */
class CardResponse<T>(val data: T?, val newPosition: Int?)
