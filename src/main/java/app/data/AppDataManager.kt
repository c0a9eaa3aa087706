package app.data

import app.data.network.ApiService
import app.data.prefs.AppPreferences
import app.data.prefs.PrefsStore
import co.classplus.app.data.model.base.BaseResponseModel
import co.classplus.app.data.model.grow.common.PosterFilterTagsResponseModel
import co.classplus.app.data.model.grow.posters.PostersModel
import co.classplus.app.data.model.grow.videos.VideoCollateralFiltersResponse
import co.classplus.app.data.model.grow.videos.VideoTemplatesModel
import co.classplus.app.data.model.studentprofile.Assignment.AssignmentModel
import co.classplus.app.data.model.studentprofile.ListResponse
import co.classplus.app.data.model.studentprofile.batch.BatchProgressModel
import co.classplus.app.data.model.studentprofile.course.CourseModel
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

    override fun getPosterFilterTags(token: String?): Single<PosterFilterTagsResponseModel> =
        api.get().getPosterFilterTags(token)

    override fun getPosters(token: String?, tagId: Int, offset: Int, limit: Int): Single<PostersModel> =
        api.get().getPosters(token, tagId, offset, limit)

    override fun getVideoFilters(token: String?): Single<VideoCollateralFiltersResponse> =
        api.get().getVideoFilters(token)

    override fun getVideoTemplates(token: String?, category: String?, offset: Int, limit: Int): Single<VideoTemplatesModel> =
        api.get().getVideoTemplates(token, category, offset, limit)

    override fun getProfileAssignments(
        token: String?, userId: Int, tabCategory: Int, offset: Int, limit: Int, batchIds: String?,
        courseIds: String?, startDate: String?, endDate: String?, testTypes: String?
    ): Single<ListResponse<AssignmentModel>> =
        api.get().getProfileAssignments(token, userId, tabCategory, offset, limit, batchIds, courseIds, startDate, endDate, testTypes)

    override fun getProfileBatches(token: String?, userId: Int, page: Int): Single<ListResponse<BatchProgressModel>> =
        api.get().getProfileBatches(token, userId, page)

    override fun getProfileCourses(token: String?, userId: Int, page: Int): Single<ListResponse<CourseModel>> =
        api.get().getProfileCourses(token, userId, page)
}
