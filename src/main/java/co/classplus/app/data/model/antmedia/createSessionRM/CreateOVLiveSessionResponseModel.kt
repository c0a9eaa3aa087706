package co.classplus.app.data.model.antmedia.createSessionRM

import co.classplus.app.data.model.base.BaseResponseModel

/** The backend's answer to starting a live stream or scheduling a session: the session's status. */
class CreateOVLiveSessionResponseModel(val status: String? = null) : BaseResponseModel()
