package co.classplus.app.data.model.notices.history

/** A file attached to a content or a notice, by its name and address. */
class Attachment(val name: String? = null, val url: String? = null)
