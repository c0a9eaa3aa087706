package app.data.network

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
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query

/** The backend's calls; every call carries the user's token in its header. */
interface ApiService {

    @DELETE("notifications/{id}")
    fun deleteNotification(@Header(TOKEN) token: String?, @Path("id") notificationId: Int): Single<BaseResponseModel>

    @GET("grow/posters/tags")
    fun getPosterFilterTags(@Header(TOKEN) token: String?): Single<PosterFilterTagsResponseModel>

    @GET("grow/posters")
    fun getPosters(@Header(TOKEN) token: String?, @Query("tagId") tagId: Int, @Query("offset") offset: Int, @Query("limit") limit: Int): Single<PostersModel>

    @GET("grow/videos/filters")
    fun getVideoFilters(@Header(TOKEN) token: String?): Single<VideoCollateralFiltersResponse>

    @GET("grow/videos/templates")
    fun getVideoTemplates(@Header(TOKEN) token: String?, @Query("category") category: String?, @Query("offset") offset: Int, @Query("limit") limit: Int): Single<VideoTemplatesModel>

    @GET("profile/{userId}/assignments")
    fun getProfileAssignments(
        @Header(TOKEN) token: String?, @Path("userId") userId: Int, @Query("tab") tabCategory: Int,
        @Query("offset") offset: Int, @Query("limit") limit: Int, @Query("batchIds") batchIds: String?,
        @Query("courseIds") courseIds: String?, @Query("startDate") startDate: String?,
        @Query("endDate") endDate: String?, @Query("testTypes") testTypes: String?
    ): Single<ListResponse<AssignmentModel>>

    @GET("profile/{userId}/batches")
    fun getProfileBatches(@Header(TOKEN) token: String?, @Path("userId") userId: Int, @Query("page") page: Int): Single<ListResponse<BatchProgressModel>>

    @GET("profile/{userId}/courses")
    fun getProfileCourses(@Header(TOKEN) token: String?, @Path("userId") userId: Int, @Query("page") page: Int): Single<ListResponse<CourseModel>>

    companion object {
        const val TOKEN = "x-access-token"
    }
}
