package co.classplus.app.data.model.videostore.course

/** A banner's texts, colours and icon as the backend styles it. */
class Label(
    val header: String?,
    val subHeader: String?,
    val color: String?,
    val bgColor: String?,
    val iconUrl: String?
)
