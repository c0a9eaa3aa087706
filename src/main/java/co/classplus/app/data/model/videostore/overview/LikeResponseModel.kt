package co.classplus.app.data.model.videostore.overview

import co.classplus.app.data.model.base.BaseResponseModel

/** The answer to liking or unliking a course: a message and the like status now in force. */
class LikeResponseModel(val data: LikeData? = null) : BaseResponseModel() {
    /** The like status. */
    class LikeData(val status: Int? = null)
}
