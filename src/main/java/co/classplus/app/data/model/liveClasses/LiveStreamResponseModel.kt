package co.classplus.app.data.model.liveClasses

/** The organisation's live-class credits: how many are left and what one costs. */
class LiveStreamResponseModel(val credits: Long = 0, val pricePerCredit: Long = 0)
