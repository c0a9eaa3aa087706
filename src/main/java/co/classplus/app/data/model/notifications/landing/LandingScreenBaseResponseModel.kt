package co.classplus.app.data.model.notifications.landing

/** The backend's answer for the notifications landing screen; [data] is absent when there is nothing to show. */
class LandingScreenBaseResponseModel(val data: LandingScreenResponseModel? = null)
