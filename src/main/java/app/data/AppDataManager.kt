package app.data

import app.data.network.ApiService
import app.data.prefs.AppPreferences
import app.data.prefs.PrefsStore
import co.classplus.app.data.model.base.BaseResponseModel
import co.classplus.app.data.model.batchV2.BatchesListingModel
import co.classplus.app.data.model.chat.CreateConversationResponse
import co.classplus.app.data.model.chatV2.ParticipantsResponseModel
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

    override fun getParticipants(userId: Int, conversationId: String?, search: String?, limit: Int, offset: Int): Single<ParticipantsResponseModel> =
        api.get().getParticipants(getAccessToken(), conversationId, userId, search, limit, offset)

    override fun createConversation(userId: Int, body: JsonObject?): Single<CreateConversationResponse> =
        api.get().createConversation(getAccessToken(), userId, body)

    override fun switchReplyStatus(userId: Int, body: JsonObject?): Single<BaseResponseModel> =
        api.get().switchReplyStatus(getAccessToken(), userId, body)

    override fun updateGroup(userId: Int, body: JsonObject?): Single<BaseResponseModel> =
        api.get().updateGroup(getAccessToken(), userId, body)

    override fun removeParticipant(userId: Int, body: JsonObject?): Single<BaseResponseModel> =
        api.get().removeParticipant(getAccessToken(), userId, body)

    override fun getBatches(offset: Int, limit: Int): Single<BatchesListingModel> =
        api.get().getBatches(getAccessToken(), offset, limit)
}
