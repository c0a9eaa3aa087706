package co.classplus.app.data.model.videostore.course

/** A badge shown on a card: its texts, colours and icon. */
class Label(
    var header: String? = null,
    var subHeader: String? = null,
    var color: String? = null,
    var bgColor: String? = null,
    var iconUrl: String? = null
)
