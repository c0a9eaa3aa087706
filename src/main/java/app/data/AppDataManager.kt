package app.data

import app.data.network.ApiService
import app.data.prefs.AppPreferences
import app.data.prefs.PrefsStore
import app.common.download.DownloadListener
import app.data.download.FileDownloader
import app.data.local.db.DownloadContent
import app.data.local.db.DownloadStore
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.base.BaseResponseModel
import co.classplus.app.data.model.liveClasses.CreateLiveSessionResponseModel
import co.classplus.app.data.model.videostore.content.GetBatchContentModel
import co.classplus.app.data.model.videostore.course.CourseListModel
import co.classplus.app.data.model.videostore.overview.CourseCouponApplyModel
import co.classplus.app.data.model.videostore.overview.CourseCouponsModel
import co.classplus.app.data.model.videostore.overview.CourseMaxDiscountCouponModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel
import co.classplus.app.data.model.videostore.overview.LikeResponseModel
import co.classplus.app.data.model.videostore.overview.SubscribeCartResponseModel
import co.classplus.app.data.model.videostore.overview.live.UpcomingListResponseModel
import com.google.gson.JsonObject
import io.reactivex.Single
import java.io.File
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

    private var selectedCouponId: String? = null
    private val downloads by lazy { DownloadStore(ClassplusApplication.getInstance()) }

    override fun getOverviewStates(): GetOverviewModel.States = prefs.getState()

    override fun getCourseOverview(token: String?, courseId: Int, toStoreEvent: Boolean, extra: Int?): Single<GetOverviewModel> =
        api.get().getCourseOverview(token, courseId, toStoreEvent, extra)

    override fun getCourseCoupons(params: JsonObject?): Single<CourseCouponsModel> = api.get().getCourseCoupons(params)

    override fun getMaxDiscountCoupon(params: JsonObject?): Single<CourseMaxDiscountCouponModel> = api.get().getMaxDiscountCoupon(params)

    override fun updateCoupon(params: JsonObject?): Single<CourseCouponApplyModel> = api.get().updateCoupon(params)

    override fun selectCoupon(id: String?) {
        selectedCouponId = id
    }

    override fun getUpcomingLiveList(token: String?, courseId: Int, isLive: Int?, limit: Int, offset: Int): Single<UpcomingListResponseModel> =
        api.get().getUpcomingLiveList(token, courseId, isLive, limit, offset)

    override fun getStudentLiveSession(token: String?, params: JsonObject?): Single<CreateLiveSessionResponseModel> =
        api.get().getStudentLiveSession(token, params)

    override fun getLiveSession(token: String?, params: JsonObject?): Single<CreateLiveSessionResponseModel> =
        api.get().getLiveSession(token, params)

    override fun updateLikeStatus(token: String?, params: JsonObject?): Single<LikeResponseModel> = api.get().updateLikeStatus(token, params)

    override fun addCourseToLibrary(token: String?, params: JsonObject?): Single<BaseResponseModel> = api.get().addCourseToLibrary(token, params)

    override fun getCourseList(token: String?, url: String?): Single<CourseListModel> = api.get().getCourseList(token, url)

    override fun saveDownloadContent(content: DownloadContent) = downloads.save(content)

    override fun getCourseStatus(id: String): Int = downloads.status(id)

    override fun fetchFolderContent(userId: Int, folderId: Int?, limit: Int, offset: Int, keyword: String?, courseId: Int?,
                                    isFreeContent: Int?): Single<GetBatchContentModel> =
        api.get().fetchFolderContent(getToken(), userId, folderId, limit, offset, keyword, courseId, isFreeContent)

    override fun postCourseEvent(userId: Int, courseId: Int, params: JsonObject?): Single<BaseResponseModel> =
        api.get().postCourseEvent(getToken(), courseId, userId, params)

    override fun subscribeToVideoCart(userId: Int, params: JsonObject?): Single<SubscribeCartResponseModel> =
        api.get().subscribeToVideoCart(getToken(), userId, params)

    override fun saveVideoUserState(key: String?, state: String?) = prefs.setState(key, state)

    override fun startDownload(content: DownloadContent) {
        content.downloadStatus = DownloadStore.QUEUED
        downloads.save(content)
        val name = content.contentId + "_" + (content.url ?: "").substringAfterLast('/')
        FileDownloader(ClassplusApplication.getInstance()).download(content.url, name, object : DownloadListener {
            override fun onError(errorMessage: String) = onDownloadFailed(errorMessage)

            override fun onDownloadFailed(errorMessage: String) = downloads.setResult(content.contentId, DownloadStore.FAILED, null)

            override fun onDownloadComplete(downloadFilePath: String) =
                downloads.setResult(content.contentId, DownloadStore.DOWNLOADED, downloadFilePath)
        })
    }

    override fun getContentStatus(contentId: String): Int = downloads.status(contentId)

    override fun removeContent(contentId: String) {
        downloads.get(contentId)?.filePath?.let { File(it).delete() }
        downloads.remove(contentId)
    }
}
