package co.classplus.app.data.model.videostore.content

import co.classplus.app.data.model.notices.history.Attachment

/** A piece of course content (a video or an attachment) with what its download record needs. */
class ContentBaseModel(
    val id: Int = 0,
    val name: String? = null,
    val description: String? = null,
    val status: Int? = null,
    val contentType: Int? = null,
    val url: String? = null,
    val vidKey: String? = null,
    val host: String? = null,
    val duration: String? = null,
    val durationInMiliSecond: Long? = null,
    val lastSeek: Long? = null,
    val videoCountAvailable: Int? = null,
    val videoDurationAvailable: Long? = null,
    val videoMaxDuration: Long? = null,
    val videoMaxCount: Int? = null,
    val securedDownloads: Int? = null,
    val attachment: Attachment? = null
)
