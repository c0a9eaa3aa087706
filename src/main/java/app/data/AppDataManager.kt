package app.data

import app.data.network.ApiService
import app.data.prefs.AppPreferences
import app.data.prefs.PrefsStore
import co.classplus.app.data.model.base.BaseResponseModel
import co.classplus.app.data.model.antmedia.SpeedTestConfig
import co.classplus.app.data.model.antmedia.SpeedTestServers
import co.classplus.app.data.model.antmedia.createSessionRM.CreateOVLiveSessionResponseModel
import co.classplus.app.data.model.antmedia.models.getExistingSession.GetExistingSessionResponseModel
import co.classplus.app.data.model.liveClasses.EndLiveClassResponseModel
import co.classplus.app.data.model.grow.videos.GrowVideoTemplateFormModel
import co.classplus.app.data.model.notifications.NotificationRecipientsModel
import co.classplus.app.data.model.notifications.landing.LandingScreenBaseResponseModel
import co.classplus.app.data.model.liveClasses.LiveStreamResponseModel
import co.classplus.app.data.model.sms.SmsDetailsModel
import com.google.gson.JsonObject
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Provider

/** Preferences are handed to AppPreferences and backend calls to the Retrofit service. */
class AppDataManager @Inject constructor(
    private val prefs: AppPreferences,
    private val api: Provider<ApiService>
) : DataManager, PrefsStore by prefs {

    override fun getAccessToken(): String? = prefs.getAccessToken()

    override fun getCurrentUserId(): Int = prefs.getCurrentUserId()

    override fun getToken(): String? = prefs.getAccessToken()

    override fun getAuthToken(): String? = prefs.getAccessToken()

    override fun getUserId(): Int = prefs.getCurrentUserId()

    override fun getUserType(): Int = prefs.getCurrentUserType()

    override fun getPhone(): String? = prefs.getCurrentUserMobile()

    override fun getStudentId(): Int = prefs.getCurrentStudentId()

    override fun deleteNotification(token: String?, notificationId: Int): Single<BaseResponseModel> =
        api.get().deleteNotification(token, notificationId)

    override fun createOVLiveSession(token: String?, sessionId: Int, body: JsonObject?): Single<CreateOVLiveSessionResponseModel> =
        api.get().createOVLiveSession(token, sessionId, body)

    override fun createScheduledSession(token: String?, body: JsonObject?): Single<CreateOVLiveSessionResponseModel> =
        api.get().createScheduledSession(token, body)

    override fun fetchExistingSession(token: String?, body: JsonObject?): Single<GetExistingSessionResponseModel> =
        api.get().fetchExistingSession(token, body)

    override fun getSessionById(token: String?, sessionId: Int): Single<GetExistingSessionResponseModel> =
        api.get().getSessionById(token, sessionId)

    override fun updateSessionStatus(token: String?, sessionId: Int, status: Int?): Single<EndLiveClassResponseModel> =
        api.get().updateSessionStatus(token, sessionId, JsonObject().apply { addProperty("status", status) })

    override fun getSpeedTestConfig(): Single<SpeedTestConfig> = api.get().getSpeedTestConfig()

    override fun getSpeedTestServers(locality: String?): Single<SpeedTestServers> = api.get().getSpeedTestServers(locality)
    override fun getLandingScreenData(token: String?): Single<LandingScreenBaseResponseModel> =
        api.get().getLandingScreenData(token)

    override fun getNotificationRecipients(token: String?, type: String?): Single<NotificationRecipientsModel> =
        api.get().getNotificationRecipients(token, type)

    override fun getEditTemplateForm(token: String?, templateId: String?, subType: String?, videoMethod: String?): Single<GrowVideoTemplateFormModel> =
        api.get().getEditTemplateForm(token, templateId, subType, videoMethod)

    override fun fetchLiveStreamData(token: String?): Single<LiveStreamResponseModel> = api.get().fetchLiveStreamData(token)

    override fun fetchSmsDetails(token: String?): Single<SmsDetailsModel> = api.get().fetchSmsDetails(token)

    override fun rechargeLiveRequest(token: String?, body: JsonObject?): Single<BaseResponseModel> =
        api.get().rechargeLiveRequest(token, body)

    override fun rechargeSmsRequest(token: String?, body: JsonObject?): Single<BaseResponseModel> =
        api.get().rechargeSmsRequest(token, body)
}
