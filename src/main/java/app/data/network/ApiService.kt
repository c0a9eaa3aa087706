package app.data.network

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
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url
import io.reactivex.Single
import retrofit2.http.DELETE
import retrofit2.http.Header
import retrofit2.http.Path

/** The backend's calls; every call carries the user's token in its header. */
interface ApiService {

    @DELETE("notifications/{id}")
    fun deleteNotification(@Header(TOKEN) token: String?, @Path("id") notificationId: Int): Single<BaseResponseModel>

    @GET("courses/{id}/overview")
    fun getCourseOverview(@Header(TOKEN) token: String?, @Path("id") courseId: Int, @Query("toStoreEvent") toStoreEvent: Boolean,
                          @Query("extra") extra: Int?): Single<GetOverviewModel>

    @POST("coupons/list")
    fun getCourseCoupons(@Body params: JsonObject?): Single<CourseCouponsModel>

    @POST("coupons/best")
    fun getMaxDiscountCoupon(@Body params: JsonObject?): Single<CourseMaxDiscountCouponModel>

    @POST("coupons/update")
    fun updateCoupon(@Body params: JsonObject?): Single<CourseCouponApplyModel>

    @GET("courses/{id}/live/upcoming")
    fun getUpcomingLiveList(@Header(TOKEN) token: String?, @Path("id") courseId: Int, @Query("isLive") isLive: Int?,
                            @Query("limit") limit: Int, @Query("offset") offset: Int): Single<UpcomingListResponseModel>

    @POST("live/student/session")
    fun getStudentLiveSession(@Header(TOKEN) token: String?, @Body params: JsonObject?): Single<CreateLiveSessionResponseModel>

    @POST("live/session")
    fun getLiveSession(@Header(TOKEN) token: String?, @Body params: JsonObject?): Single<CreateLiveSessionResponseModel>

    @POST("courses/like")
    fun updateLikeStatus(@Header(TOKEN) token: String?, @Body params: JsonObject?): Single<LikeResponseModel>

    @POST("courses/library")
    fun addCourseToLibrary(@Header(TOKEN) token: String?, @Body params: JsonObject?): Single<BaseResponseModel>

    @GET
    fun getCourseList(@Header(TOKEN) token: String?, @Url url: String?): Single<CourseListModel>

    @GET("folders/content")
    fun fetchFolderContent(@Header(TOKEN) token: String?, @Query("userId") userId: Int, @Query("folderId") folderId: Int?,
                           @Query("limit") limit: Int, @Query("offset") offset: Int, @Query("search") keyword: String?,
                           @Query("courseId") courseId: Int?, @Query("isFreeContent") isFreeContent: Int?): Single<GetBatchContentModel>

    @POST("courses/{id}/events")
    fun postCourseEvent(@Header(TOKEN) token: String?, @Path("id") courseId: Int, @Query("userId") userId: Int,
                        @Body params: JsonObject?): Single<BaseResponseModel>

    @POST("courses/cart/subscribe")
    fun subscribeToVideoCart(@Header(TOKEN) token: String?, @Query("userId") userId: Int, @Body params: JsonObject?): Single<SubscribeCartResponseModel>

    companion object {
        const val TOKEN = "x-access-token"
    }
}
