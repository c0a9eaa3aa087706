/*
 * Declares the backend's HTTP endpoints for Retrofit, which generates the implementation. Each
 * method annotation names the HTTP verb and a relative path, which is resolved against the base
 * URL the Retrofit instance was built with. On the parameters, @Header(TOKEN) sends the token as
 * x-access-token and skips the header when the token is null. @Path fills a {name} segment, @Query
 * appends a parameter and drops it when null, and @Body sends the object through the configured
 * converter. Every call returns an RxJava Single that emits the parsed body, or an error for a
 * failed or non-2xx response.
 */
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
import co.classplus.app.data.model.antmedia.SpeedTestConfig
import co.classplus.app.data.model.antmedia.SpeedTestServers
import co.classplus.app.data.model.antmedia.createSessionRM.CreateOVLiveSessionResponseModel
import co.classplus.app.data.model.antmedia.models.getExistingSession.GetExistingSessionResponseModel
import co.classplus.app.data.model.liveClasses.EndLiveClassResponseModel
import com.google.gson.JsonObject
import co.classplus.app.data.model.batch.settings.BatchTabsOrderSettings
import co.classplus.app.data.model.bundlerecommendation.BaseBundleModel
import co.classplus.app.data.model.bundlerecommendation.CartResponseModel
import co.classplus.app.data.model.bundlerecommendation.OrderStatusResponse
import co.classplus.app.data.model.bundlerecommendation.SignedPayloadResponse
import co.classplus.app.data.model.survey.SurveyHashResponse
import co.classplus.app.data.model.videostore.overview.CourseCouponsModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel
import co.classplus.app.data.model.videostore.overview.PublishUnpublishResponseModel
import co.classplus.app.data.model.videostore.overview.SubscribeCartResponseModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query
import co.classplus.app.data.model.liveClasses.CreateLiveSessionResponseModel
import co.classplus.app.data.model.videostore.content.GetBatchContentModel
import co.classplus.app.data.model.videostore.course.CourseListModel
import co.classplus.app.data.model.videostore.overview.CourseCouponApplyModel
import co.classplus.app.data.model.videostore.overview.CourseMaxDiscountCouponModel
import co.classplus.app.data.model.videostore.overview.LikeResponseModel
import co.classplus.app.data.model.videostore.overview.live.UpcomingListResponseModel
import retrofit2.http.Url
import io.reactivex.Single
import co.classplus.app.data.model.grow.videos.GrowVideoTemplateFormModel
import co.classplus.app.data.model.notifications.NotificationRecipientsModel
import co.classplus.app.data.model.notifications.landing.LandingScreenBaseResponseModel
import co.classplus.app.data.model.liveClasses.LiveStreamResponseModel
import co.classplus.app.data.model.sms.SmsDetailsModel
import co.classplus.app.data.model.dynamiccards.CardModel
import co.classplus.app.data.model.dynamiccards.CardResponse
import co.classplus.app.data.model.dynamiccards.HomeCardsResponse
import co.classplus.app.data.model.dynamiccards.SafetyNetModel
import co.classplus.app.data.model.batchV2.BatchesListingModel
import co.classplus.app.data.model.chat.CreateConversationResponse
import co.classplus.app.data.model.chatV2.ParticipantsResponseModel
import co.classplus.app.data.model.base.BatchBaseModel
import co.classplus.app.data.model.freeresources.TagsListModel
import co.classplus.app.data.model.resources.AddResourceModel
import co.classplus.app.data.model.resources.FreeResourceV2ApiModel
import retrofit2.http.DELETE
import retrofit2.http.Header
import retrofit2.http.Path

/** The backend's calls; a call made for the signed-in user carries the user's token in its header. */
interface ApiService {

    /**
     * notificationId replaces {id}; the DELETE carries no body, and all that comes back is the
     * generic response model.
     */
    @DELETE("notifications/{id}")
    fun deleteNotification(@Header(TOKEN) token: String?, @Path("id") notificationId: Int): Single<BaseResponseModel>

    @GET("grow/posters/tags")
    fun getPosterFilterTags(@Header(TOKEN) token: String?): Single<PosterFilterTagsResponseModel>

    /**
     * tagId, offset and limit are non-null Kotlin Ints, so all three are always sent. In
     * getVideoTemplates below, by contrast, a null category is dropped from the URL.
     */
    @GET("grow/posters")
    fun getPosters(@Header(TOKEN) token: String?, @Query("tagId") tagId: Int, @Query("offset") offset: Int, @Query("limit") limit: Int): Single<PostersModel>

    @GET("grow/videos/filters")
    fun getVideoFilters(@Header(TOKEN) token: String?): Single<VideoCollateralFiltersResponse>

    @GET("grow/videos/templates")
    fun getVideoTemplates(@Header(TOKEN) token: String?, @Query("category") category: String?, @Query("offset") offset: Int, @Query("limit") limit: Int): Single<VideoTemplatesModel>

    /**
     * Takes the token header, userId in the path and eight query parameters. tab, offset and limit
     * are always sent, and each of the five nullable String filters is dropped when null. For
     * example, with only batchIds set, the URL carries tab, offset, limit and batchIds.
     */
    @GET("profile/{userId}/assignments")
    fun getProfileAssignments(
        @Header(TOKEN) token: String?, @Path("userId") userId: Int, @Query("tab") tabCategory: Int,
        @Query("offset") offset: Int, @Query("limit") limit: Int, @Query("batchIds") batchIds: String?,
        @Query("courseIds") courseIds: String?, @Query("startDate") startDate: String?,
        @Query("endDate") endDate: String?, @Query("testTypes") testTypes: String?
    ): Single<ListResponse<AssignmentModel>>

    /**
     * Paged by a single page query parameter instead of an offset and a limit.
     */
    @GET("profile/{userId}/batches")
    fun getProfileBatches(@Header(TOKEN) token: String?, @Path("userId") userId: Int, @Query("page") page: Int): Single<ListResponse<BatchProgressModel>>

    @GET("profile/{userId}/courses")
    fun getProfileCourses(@Header(TOKEN) token: String?, @Path("userId") userId: Int, @Query("page") page: Int): Single<ListResponse<CourseModel>>
    @POST("live/sessions/{id}/stream")
    fun createOVLiveSession(@Header(TOKEN) token: String?, @Path("id") sessionId: Int, @Body body: JsonObject?): Single<CreateOVLiveSessionResponseModel>

    @POST("live/sessions")
    fun createScheduledSession(@Header(TOKEN) token: String?, @Body body: JsonObject?): Single<CreateOVLiveSessionResponseModel>

    /**
     * A POST that reads data: the body describes which session to look up, and the reply is the
     * same model that getSessionById returns.
     */
    @POST("live/sessions/existing")
    fun fetchExistingSession(@Header(TOKEN) token: String?, @Body body: JsonObject?): Single<GetExistingSessionResponseModel>

    @GET("live/sessions/{id}")
    fun getSessionById(@Header(TOKEN) token: String?, @Path("id") sessionId: Int): Single<GetExistingSessionResponseModel>

    /**
     * The body is non-null here, unlike the other live-session calls above.
     */
    @PUT("live/sessions/{id}/status")
    fun updateSessionStatus(@Header(TOKEN) token: String?, @Path("id") sessionId: Int, @Body body: JsonObject): Single<EndLiveClassResponseModel>

    /**
     * Neither speed-test call sends a token header.
     */
    @GET("speedtest/config")
    fun getSpeedTestConfig(): Single<SpeedTestConfig>

    /**
     * A null locality is dropped, and the request then carries no query string at all.
     */
    @GET("speedtest/servers")
    fun getSpeedTestServers(@Query("locality") locality: String?): Single<SpeedTestServers>
    @GET("notifications/landing")
    fun getLandingScreenData(@Header(TOKEN) token: String?): Single<LandingScreenBaseResponseModel>

    @GET("notifications/recipients")
    fun getNotificationRecipients(@Header(TOKEN) token: String?, @Query("type") type: String?): Single<NotificationRecipientsModel>

    @GET("notifications/templates/{id}/form")
    fun getEditTemplateForm(
        @Header(TOKEN) token: String?, @Path("id") templateId: String?,
        @Query("subType") subType: String?, @Query("videoMethod") videoMethod: String?
    ): Single<GrowVideoTemplateFormModel>

    @GET("live/credits")
    fun fetchLiveStreamData(@Header(TOKEN) token: String?): Single<LiveStreamResponseModel>

    @GET("sms/details")
    fun fetchSmsDetails(@Header(TOKEN) token: String?): Single<SmsDetailsModel>

    /**
     * Both recharge calls post a nullable body, and a null body fails when the request is built.
     */
    @POST("live/credits/recharge")
    fun rechargeLiveRequest(@Header(TOKEN) token: String?, @Body body: JsonObject?): Single<BaseResponseModel>

    @POST("sms/recharge")
    fun rechargeSmsRequest(@Header(TOKEN) token: String?, @Body body: JsonObject?): Single<BaseResponseModel>
    // Course screen, course overview and checkout.
    @GET("payments/signed-payload")
    fun getSignedPayload(@Header(TOKEN) token: String?): Single<SignedPayloadResponse>

    /**
     * The reply is the same signed payload type that getSignedPayload returns.
     */
    @POST("orders")
    fun createOrder(@Header(TOKEN) token: String?, @Body body: JsonObject?): Single<SignedPayloadResponse>

    @POST("carts")
    fun createCart(@Header(TOKEN) token: String?, @Body body: JsonObject?): Single<CartResponseModel>

    @POST("carts/subscribe")
    fun subscribeCart(@Header(TOKEN) token: String?, @Body body: JsonObject?): Single<SubscribeCartResponseModel>

    /**
     * A null orderId is dropped, so the request then asks for orders/status without naming any
     * order.
     */
    @GET("orders/status")
    fun getOrderStatus(@Header(TOKEN) token: String?, @Query("orderId") orderId: String?): Single<OrderStatusResponse>

    /**
     * updateCourseStatus, markFeatured and updateActiveInstallment are PATCH calls with fixed
     * paths, so everything about which course they change travels in the body.
     */
    @PATCH("courses/status")
    fun updateCourseStatus(@Header(TOKEN) token: String?, @Body body: JsonObject?): Single<PublishUnpublishResponseModel>

    @PATCH("courses/featured")
    fun markFeatured(@Header(TOKEN) token: String?, @Body body: JsonObject?): Single<BaseResponseModel>

    /**
     * PUT to a path that names the course, with the new permissions in the body.
     */
    @PUT("courses/{id}/permissions")
    fun updateSharedPermissions(@Header(TOKEN) token: String?, @Path("id") courseId: Int, @Body body: JsonObject?): Single<BaseResponseModel>

    @PATCH("courses/installments/active")
    fun updateActiveInstallment(@Header(TOKEN) token: String?, @Body body: JsonObject?): Single<BaseResponseModel>

    @DELETE("courses/{id}")
    fun deleteCourse(@Header(TOKEN) token: String?, @Path("id") courseId: Int): Single<BaseResponseModel>

    /**
     * Keyed by a numeric course id in the path, while getBatchTabsOrder is keyed by a batch code
     * string and returns the same settings type.
     */
    @GET("courses/{id}/batch-tabs")
    fun getBatchTabs(@Header(TOKEN) token: String?, @Path("id") courseId: Int): Single<BatchTabsOrderSettings>

    /**
     * batchCode fills the path, so passing null throws before any request is sent.
     */
    @GET("batches/{code}/tabs-order")
    fun getBatchTabsOrder(@Header(TOKEN) token: String?, @Path("code") batchCode: String?): Single<BatchTabsOrderSettings>

    /**
     * Each of the three nullable query values is dropped when null.
     */
    @GET("surveys/hash")
    fun getSurveyMonkeyHash(@Header(TOKEN) token: String?, @Query("orgCode") orgCode: String?, @Query("screen") screen: String?,
                            @Query("screenParam") screenParam: String?): Single<SurveyHashResponse>

    /**
     * Sends no token header and uses a fixed graphql path, so the request depends only on the
     * body.
     */
    @POST("graphql")
    fun getCoupons(@Body query: JsonObject?): Single<CourseCouponsModel>

    /**
     * Shares its path with getCourseOverview below, but sends a forceRefresh flag. Retrofit writes
     * a Boolean query value as "true" or "false".
     */
    @GET("courses/{id}/overview")
    fun getOverview(@Header(TOKEN) token: String?, @Path("id") courseId: Int, @Query("forceRefresh") forceRefresh: Boolean): Single<GetOverviewModel>

    /**
     * The course id is a String path value here, so a null id throws.
     */
    @GET("courses/{id}/bundles")
    fun getBundleRecommendations(@Header(TOKEN) token: String?, @Path("id") courseId: String?): Single<BaseBundleModel>
    /**
     * The body is a non-null JsonObject in this call and in both card calls below.
     */
    @POST("home/cards")
    fun fetchHomeCards(@Header(TOKEN) token: String?, @Body query: JsonObject): Single<HomeCardsResponse>

    /** Every home card comes from this one path, told apart by its cache key. */
    @POST("cards")
    fun fetchCard(@Header(TOKEN) token: String?, @Body query: JsonObject, @Query("cacheKey") cacheKey: String?): Single<CardResponse<CardModel>>

    /**
     * Same path and parameters as fetchCard. Only the declared result type differs, and that makes
     * the converter parse a SafetyNetModel.
     */
    @POST("cards")
    fun fetchSafetyNetCard(@Header(TOKEN) token: String?, @Body query: JsonObject, @Query("cacheKey") cacheKey: String?): Single<CardResponse<SafetyNetModel>>
    /**
     * toStoreEvent is always sent, while extra is dropped when null. For example, courseId 42,
     * toStoreEvent true and extra null give courses/42/overview?toStoreEvent=true.
     */
    @GET("courses/{id}/overview")
    fun getCourseOverview(@Header(TOKEN) token: String?, @Path("id") courseId: Int, @Query("toStoreEvent") toStoreEvent: Boolean,
                          @Query("extra") extra: Int?): Single<GetOverviewModel>

    /**
     * Neither coupon call sends a token header; the body alone defines the request.
     */
    @POST("coupons/best")
    fun getMaxDiscountCoupon(@Body params: JsonObject?): Single<CourseMaxDiscountCouponModel>

    @POST("coupons/update")
    fun updateCoupon(@Body params: JsonObject?): Single<CourseCouponApplyModel>

    /**
     * isLive is dropped when null, while limit and offset are always sent.
     */
    @GET("courses/{id}/live/upcoming")
    fun getUpcomingLiveList(@Header(TOKEN) token: String?, @Path("id") courseId: Int, @Query("isLive") isLive: Int?,
                            @Query("limit") limit: Int, @Query("offset") offset: Int): Single<UpcomingListResponseModel>

    /**
     * getStudentLiveSession and getLiveSession post to different paths but return the same
     * CreateLiveSessionResponseModel.
     */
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

    /**
     * userId, limit and offset are always sent; folderId, search, courseId and isFreeContent are
     * each dropped when null. Query parameters follow the order of the parameters, so userId 5,
     * folderId 7, limit 20, offset 0, isFreeContent 1 and the rest null give
     * folders/content?userId=5&folderId=7&limit=20&offset=0&isFreeContent=1.
     */
    @GET("folders/content")
    fun fetchFolderContent(@Header(TOKEN) token: String?, @Query("userId") userId: Int, @Query("folderId") folderId: Int?,
                           @Query("limit") limit: Int, @Query("offset") offset: Int, @Query("search") keyword: String?,
                           @Query("courseId") courseId: Int?, @Query("isFreeContent") isFreeContent: Int?): Single<GetBatchContentModel>

    /**
     * The course id fills the path, and the user id goes into the query.
     */
    @POST("courses/{id}/events")
    fun postCourseEvent(@Header(TOKEN) token: String?, @Path("id") courseId: Int, @Query("userId") userId: Int,
                        @Body params: JsonObject?): Single<BaseResponseModel>

    /**
     * The user id is a query parameter here, not part of the path.
     */
    @POST("courses/cart/subscribe")
    fun subscribeToVideoCart(@Header(TOKEN) token: String?, @Query("userId") userId: Int, @Body params: JsonObject?): Single<SubscribeCartResponseModel>
    /**
     * The conversation id fills the path and must not be null. userId, limit and offset are always
     * sent.
     */
    @GET("chat/conversations/{id}/participants")
    fun getParticipants(@Header(TOKEN) token: String?, @Path("id") conversationId: String?, @Query("userId") userId: Int,
                        @Query("search") search: String?, @Query("limit") limit: Int, @Query("offset") offset: Int): Single<ParticipantsResponseModel>

    /**
     * Each chat mutation from here down to removeParticipant sends the user id as a query
     * parameter together with a nullable body.
     */
    @POST("chat/conversations")
    fun createConversation(@Header(TOKEN) token: String?, @Query("userId") userId: Int, @Body body: JsonObject?): Single<CreateConversationResponse>

    @POST("chat/participants/reply-status")
    fun switchReplyStatus(@Header(TOKEN) token: String?, @Query("userId") userId: Int, @Body body: JsonObject?): Single<BaseResponseModel>

    @POST("chat/conversations/update")
    fun updateGroup(@Header(TOKEN) token: String?, @Query("userId") userId: Int, @Body body: JsonObject?): Single<BaseResponseModel>

    @POST("chat/participants/remove")
    fun removeParticipant(@Header(TOKEN) token: String?, @Query("userId") userId: Int, @Body body: JsonObject?): Single<BaseResponseModel>

    /**
     * offset and limit are non-null Ints, so both are always sent.
     */
    @GET("batches")
    fun getBatches(@Header(TOKEN) token: String?, @Query("offset") offset: Int, @Query("limit") limit: Int): Single<BatchesListingModel>
    /**
     * offset and limit are nullable here, so either one may be left out of the request.
     */
    @GET("tags")
    fun getTags(@Header(TOKEN) token: String?, @Query("status") status: Int, @Query("offset") offset: Int?, @Query("limit") limit: Int?): Single<TagsListModel>

    /**
     * batchId is a String query value and is dropped when null; the folder details go in a
     * non-null body.
     */
    @POST("free-resources/folders")
    fun addFreeStudyFolder(@Header(TOKEN) token: String?, @Query("batchId") batchId: String?, @Body body: JsonObject): Single<BaseResponseModel>

    @POST("batches/{batchCode}/videos/folders")
    fun addBatchVideosFolder(@Header(TOKEN) token: String?, @Path("batchCode") batchCode: String?, @Body body: JsonObject): Single<BaseResponseModel>

    @POST("free-videos/folders")
    fun addFreeVideosFolder(@Header(TOKEN) token: String?, @Body body: JsonObject): Single<BaseResponseModel>

    /**
     * Two path values, batchCode and id, must both be present, and a null batchCode throws.
     */
    @PUT("batches/{batchCode}/videos/folders/{id}")
    fun editBatchVideosFolder(@Header(TOKEN) token: String?, @Path("batchCode") batchCode: String?, @Path("id") folderId: Int, @Body body: JsonObject): Single<BaseResponseModel>

    @PUT("free-resources/folders/{id}")
    fun editFolder(@Header(TOKEN) token: String?, @Path("id") folderId: Int, @Body body: JsonObject): Single<BaseResponseModel>

    @PUT("free-videos/folders/{id}")
    fun editFreeVideosFolder(@Header(TOKEN) token: String?, @Path("id") folderId: Int, @Body body: JsonObject): Single<BaseResponseModel>

    @GET("batches/{id}")
    fun getBatchDetails(@Header(TOKEN) token: String?, @Path("id") batchId: Int): Single<BatchBaseModel>

    /**
     * folderId, search and tags are dropped when null, while offset, limit and sortBy are always
     * sent.
     */
    @GET("batches/{batchCode}/videos")
    fun getBatchVideos(@Header(TOKEN) token: String?, @Path("batchCode") batchCode: String?, @Query("folderId") folderId: Int?, @Query("offset") offset: Int,
                       @Query("limit") limit: Int, @Query("sortBy") sortBy: Int, @Query("search") search: String?, @Query("tags") tags: String?): Single<FreeResourceV2ApiModel>

    /**
     * Here batchId is a nullable query parameter, unlike getBatchVideos, which puts a batch code
     * into the path.
     */
    @GET("free-resources")
    fun getFreeResources(@Header(TOKEN) token: String?, @Query("batchId") batchId: Int?, @Query("folderId") folderId: Int?, @Query("offset") offset: Int,
                         @Query("limit") limit: Int, @Query("sortBy") sortBy: Int, @Query("search") search: String?, @Query("tags") tags: String?): Single<FreeResourceV2ApiModel>

    @DELETE("resources/videos/{id}")
    fun deleteVideo(@Header(TOKEN) token: String?, @Path("id") videoId: Int): Single<BaseResponseModel>

    /**
     * deleteContent is a required int query flag that this DELETE always sends.
     */
    @DELETE("free-resources/folders/{id}")
    fun deleteFreeFolder(@Header(TOKEN) token: String?, @Path("id") folderId: Int, @Query("deleteContent") deleteContent: Int): Single<BaseResponseModel>

    /**
     * Both the batch code and the folder id fill the path.
     */
    @DELETE("batches/{batchCode}/videos/folders/{id}")
    fun deleteBatchFolder(@Header(TOKEN) token: String?, @Path("batchCode") batchCode: String?, @Path("id") folderId: Int): Single<BaseResponseModel>

    @PUT("free-resources/videos/{id}")
    fun renameFreeResource(@Header(TOKEN) token: String?, @Path("id") videoId: Int, @Body body: JsonObject): Single<BaseResponseModel>

    @PUT("batches/{batchCode}/videos/{id}")
    fun renameBatchResource(@Header(TOKEN) token: String?, @Path("batchCode") batchCode: String?, @Path("id") videoId: Int, @Body body: JsonObject): Single<BaseResponseModel>

    /**
     * Visibility is changed with a PUT whose body holds the new setting.
     */
    @PUT("resources/videos/{id}/visibility")
    fun setVideoVisibility(@Header(TOKEN) token: String?, @Path("id") videoId: Int, @Body body: JsonObject): Single<BaseResponseModel>

    /**
     * Unlike the folder calls, this returns AddResourceModel rather than the generic response
     * model.
     */
    @POST("resources/videos")
    fun addVideo(@Header(TOKEN) token: String?, @Body body: JsonObject): Single<AddResourceModel>

    companion object {
        // This must be a compile-time constant, because Kotlin only allows constants as annotation
        // arguments such as @Header(TOKEN).
        const val TOKEN = "x-access-token"
    }
}
