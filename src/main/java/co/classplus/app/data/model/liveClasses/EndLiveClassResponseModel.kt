package co.classplus.app.data.model.liveClasses

import co.classplus.app.data.model.base.BaseResponseModel

/** The backend's answer to a live class's status change. */
class EndLiveClassResponseModel : BaseResponseModel()
