package app.data

import app.data.network.ApiService
import app.data.prefs.AppPreferences
import app.data.prefs.PrefsStore
import co.classplus.app.data.model.base.BaseResponseModel
import co.classplus.app.data.model.freeresources.TagsListModel
import co.classplus.app.data.model.base.BatchBaseModel
import co.classplus.app.data.model.resources.AddResourceModel
import co.classplus.app.data.model.resources.FreeResourceV2ApiModel
import com.google.gson.JsonObject
import f.n.d.m_2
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

    override fun getTags(token: String?, status: Int, offset: Int?, limit: Int?): Single<TagsListModel> =
        api.get().getTags(token, status, offset, limit)

    override fun addFreeStudyFolder(token: String?, batchId: String?, body: m_2): Single<BaseResponseModel> =
        api.get().addFreeStudyFolder(token, batchId, body.json)

    override fun addBatchVideosFolder(token: String?, batchCode: String?, body: m_2): Single<BaseResponseModel> =
        api.get().addBatchVideosFolder(token, batchCode, body.json)

    override fun addFreeVideosFolder(token: String?, body: m_2): Single<BaseResponseModel> =
        api.get().addFreeVideosFolder(token, body.json)

    override fun editBatchVideosFolder(token: String?, batchCode: String?, folderId: Int, body: m_2): Single<BaseResponseModel> =
        api.get().editBatchVideosFolder(token, batchCode, folderId, body.json)

    override fun editFolder(token: String?, folderId: Int, body: m_2): Single<BaseResponseModel> =
        api.get().editFolder(token, folderId, body.json)

    override fun editFreeVideosFolder(token: String?, folderId: Int, body: m_2): Single<BaseResponseModel> =
        api.get().editFreeVideosFolder(token, folderId, body.json)

    override fun getBatchDetails(token: String?, batchId: Int): Single<BatchBaseModel> = api.get().getBatchDetails(token, batchId)

    override fun getBatchVideos(token: String?, batchCode: String?, folderId: Int?, offset: Int, limit: Int, sortBy: Int, search: String?, tags: String?): Single<FreeResourceV2ApiModel> =
        api.get().getBatchVideos(token, batchCode, folderId, offset, limit, sortBy, search, tags)

    override fun getFreeResources(token: String?, batchId: Int?, folderId: Int?, offset: Int, limit: Int, sortBy: Int, search: String?, tags: String?): Single<FreeResourceV2ApiModel> =
        api.get().getFreeResources(token, batchId, folderId, offset, limit, sortBy, search, tags)

    override fun deleteVideo(token: String?, videoId: Int): Single<BaseResponseModel> = api.get().deleteVideo(token, videoId)

    override fun deleteFreeFolder(token: String?, folderId: Int, deleteContent: Int): Single<BaseResponseModel> = api.get().deleteFreeFolder(token, folderId, deleteContent)

    override fun deleteBatchFolder(token: String?, batchCode: String?, folderId: Int): Single<BaseResponseModel> = api.get().deleteBatchFolder(token, batchCode, folderId)

    override fun renameFreeResource(token: String?, videoId: Int, body: JsonObject): Single<BaseResponseModel> = api.get().renameFreeResource(token, videoId, body)

    override fun renameBatchResource(token: String?, batchCode: String?, videoId: Int, body: JsonObject): Single<BaseResponseModel> =
        api.get().renameBatchResource(token, batchCode, videoId, body)

    override fun setVideoVisibility(token: String?, videoId: Int, body: JsonObject): Single<BaseResponseModel> = api.get().setVideoVisibility(token, videoId, body)

    override fun addVideo(token: String?, body: JsonObject): Single<AddResourceModel> = api.get().addVideo(token, body)
}
