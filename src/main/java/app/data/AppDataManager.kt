/*
 * Gathers the app's data access behind one DataManager. Every method that returns a Single
 * forwards to the API service, taken from its Provider at call time, and most values read from
 * storage come from AppPreferences. Any PrefsStore member not overridden here is delegated to that
 * same preferences object. Three places keep their own state: a home card count in
 * SharedPreferences read directly, a selected coupon id held in memory, and download records in a
 * DownloadStore that FileDownloader results update. Most calls take the token as a parameter. The
 * card, folder, course event, video cart, chat and batch calls read the stored access token
 * themselves, and the coupon and speed test calls send no token.
 */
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
import co.classplus.app.data.model.grow.videos.GrowVideoTemplateFormModel
import co.classplus.app.data.model.notifications.NotificationRecipientsModel
import co.classplus.app.data.model.notifications.landing.LandingScreenBaseResponseModel
import co.classplus.app.data.model.liveClasses.LiveStreamResponseModel
import co.classplus.app.data.model.sms.SmsDetailsModel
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
import android.content.Context
import app.client.core.inject.module.AppModule
import co.classplus.app.data.model.dynamiccards.CardResponse
import co.classplus.app.data.model.dynamiccards.HomeCardsResponse
import co.classplus.app.data.model.dynamiccards.SafetyNetModel
import co.classplus.app.data.model.liveClasses.CreateLiveSessionResponseModel
import co.classplus.app.data.model.videostore.content.GetBatchContentModel
import co.classplus.app.data.model.videostore.course.CourseListModel
import co.classplus.app.data.model.videostore.overview.CourseCouponApplyModel
import co.classplus.app.data.model.videostore.overview.CourseMaxDiscountCouponModel
import co.classplus.app.data.model.videostore.overview.LikeResponseModel
import co.classplus.app.data.model.videostore.overview.live.UpcomingListResponseModel
import co.classplus.app.data.model.batchV2.BatchesListingModel
import co.classplus.app.data.model.chat.CreateConversationResponse
import co.classplus.app.data.model.chatV2.ParticipantsResponseModel
import com.google.gson.JsonObject
import co.classplus.app.data.model.freeresources.TagsListModel
import co.classplus.app.data.model.base.BatchBaseModel
import co.classplus.app.data.model.resources.AddResourceModel
import co.classplus.app.data.model.resources.FreeResourceV2ApiModel
import io.reactivex.Single
import java.io.File
import javax.inject.Inject
import javax.inject.Provider

/** Preferences are handed to AppPreferences and backend calls to the Retrofit service. */
class AppDataManager @Inject constructor(
    private val prefs: AppPreferences,
    private val api: Provider<ApiService>
) : DataManager, PrefsStore by prefs {

    /**
     * getToken and getAuthToken below return this same stored access token, so all three are
     * interchangeable.
     */
    override fun getAccessToken(): String? = prefs.getAccessToken()

    /**
     * getUserId below reads the same value.
     */
    override fun getCurrentUserId(): Int = prefs.getCurrentUserId()

    override fun getToken(): String? = prefs.getAccessToken()

    override fun getAuthToken(): String? = prefs.getAccessToken()

    override fun getUserId(): Int = prefs.getCurrentUserId()

    /**
     * The user type comes straight from preferences and is not checked here.
     */
    override fun getUserType(): Int = prefs.getCurrentUserType()

    /**
     * Returns the current user's stored mobile number.
     */
    override fun getPhone(): String? = prefs.getCurrentUserMobile()

    override fun getStudentId(): Int = prefs.getCurrentStudentId()

    /**
     * api.get() runs on every request, so the service is resolved when a call is made rather than
     * when this manager is built.
     */
    override fun deleteNotification(token: String?, notificationId: Int): Single<BaseResponseModel> =
        api.get().deleteNotification(token, notificationId)

    override fun getPosterFilterTags(token: String?): Single<PosterFilterTagsResponseModel> =
        api.get().getPosterFilterTags(token)

    /**
     * Paging values go through unchanged; offset and limit are not checked here.
     */
    override fun getPosters(token: String?, tagId: Int, offset: Int, limit: Int): Single<PostersModel> =
        api.get().getPosters(token, tagId, offset, limit)

    override fun getVideoFilters(token: String?): Single<VideoCollateralFiltersResponse> =
        api.get().getVideoFilters(token)

    override fun getVideoTemplates(token: String?, category: String?, offset: Int, limit: Int): Single<VideoTemplatesModel> =
        api.get().getVideoTemplates(token, category, offset, limit)

    /**
     * Each filter goes through unchanged as a string or null; no filter is built or joined in this
     * method.
     */
    override fun getProfileAssignments(
        token: String?, userId: Int, tabCategory: Int, offset: Int, limit: Int, batchIds: String?,
        courseIds: String?, startDate: String?, endDate: String?, testTypes: String?
    ): Single<ListResponse<AssignmentModel>> =
        api.get().getProfileAssignments(token, userId, tabCategory, offset, limit, batchIds, courseIds, startDate, endDate, testTypes)

    override fun getProfileBatches(token: String?, userId: Int, page: Int): Single<ListResponse<BatchProgressModel>> =
        api.get().getProfileBatches(token, userId, page)

    override fun getProfileCourses(token: String?, userId: Int, page: Int): Single<ListResponse<CourseModel>> =
        api.get().getProfileCourses(token, userId, page)
    override fun createOVLiveSession(token: String?, sessionId: Int, body: JsonObject?): Single<CreateOVLiveSessionResponseModel> =
        api.get().createOVLiveSession(token, sessionId, body)

    override fun createScheduledSession(token: String?, body: JsonObject?): Single<CreateOVLiveSessionResponseModel> =
        api.get().createScheduledSession(token, body)

    override fun fetchExistingSession(token: String?, body: JsonObject?): Single<GetExistingSessionResponseModel> =
        api.get().fetchExistingSession(token, body)

    override fun getSessionById(token: String?, sessionId: Int): Single<GetExistingSessionResponseModel> =
        api.get().getSessionById(token, sessionId)

    /**
     * Wraps the status in a one-field JSON body. Status 2 gives {"status":2}, and a null status
     * gives {"status":null}, because Gson's addProperty stores a null number as JsonNull.
     */
    override fun updateSessionStatus(token: String?, sessionId: Int, status: Int?): Single<EndLiveClassResponseModel> =
        api.get().updateSessionStatus(token, sessionId, JsonObject().apply { addProperty("status", status) })

    /**
     * Neither speed test call sends a token.
     */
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
    // Course screen, course overview and checkout.
    override fun getSignedPayload(token: String?): Single<SignedPayloadResponse> = api.get().getSignedPayload(token)

    /**
     * Returns the signed payload model, the same type getSignedPayload returns.
     */
    override fun createOrder(token: String?, body: JsonObject?): Single<SignedPayloadResponse> = api.get().createOrder(token, body)

    /**
     * Both the cart summary and the cart order below reach this same createCart call.
     */
    override fun createCart(token: String?, body: JsonObject?): Single<CartResponseModel> = api.get().createCart(token, body)

    override fun subscribeCart(token: String?, body: JsonObject?): Single<SubscribeCartResponseModel> = api.get().subscribeCart(token, body)

    /**
     * The order id is passed as given, including null.
     */
    override fun getOrderStatus(token: String?, orderId: String?): Single<OrderStatusResponse> = api.get().getOrderStatus(token, orderId)

    override fun updateCourseStatus(token: String?, body: JsonObject?): Single<PublishUnpublishResponseModel> =
        api.get().updateCourseStatus(token, body)

    override fun markFeatured(token: String?, body: JsonObject?): Single<BaseResponseModel> = api.get().markFeatured(token, body)

    override fun updateSharedPermissions(token: String?, courseId: Int, body: JsonObject?): Single<BaseResponseModel> =
        api.get().updateSharedPermissions(token, courseId, body)

    override fun updateActiveInstallment(token: String?, body: JsonObject?): Single<BaseResponseModel> =
        api.get().updateActiveInstallment(token, body)

    override fun deleteCourse(token: String?, courseId: Int): Single<BaseResponseModel> = api.get().deleteCourse(token, courseId)

    override fun getBatchTabs(token: String?, courseId: Int): Single<BatchTabsOrderSettings> = api.get().getBatchTabs(token, courseId)

    override fun getBatchTabsOrder(token: String?, batchCode: String?): Single<BatchTabsOrderSettings> =
        api.get().getBatchTabsOrder(token, batchCode)

    override fun getSurveyMonkeyHash(token: String?, orgCode: String?, screen: String?, screenParam: String?): Single<SurveyHashResponse> =
        api.get().getSurveyMonkeyHash(token, orgCode, screen, screenParam)

    /**
     * Hashes are stored per type, so saving one type leaves the others as they were.
     */
    override fun getSavedDeeplinkHash(type: Int): String? = prefs.getSurveyHashForType(type)

    override fun saveDeeplinkHash(hash: String?, type: Int) = prefs.setSurveyHashForType(hash, type)

    /**
     * Writes the same preference as saveVideoUserState, so whichever runs last decides what
     * getStates returns.
     */
    override fun saveSelectedState(key: String?, name: String?) = prefs.setState(key, name)

    /**
     * getStates and getOverviewStates both read the one state that setState stored.
     */
    override fun getStates(): GetOverviewModel.States = prefs.getState()

    override fun getOverviewStates(): GetOverviewModel.States = prefs.getState()

    /**
     * getCoupons and getCourseCoupons reach the same service call with the query unchanged.
     */
    override fun getCoupons(query: JsonObject?): Single<CourseCouponsModel> = api.get().getCoupons(query)

    override fun getCourseCoupons(query: JsonObject?): Single<CourseCouponsModel> = api.get().getCoupons(query)

    /**
     * Reaches the same createOrder call as createOrder above.
     */
    override fun placeOrder(token: String?, body: JsonObject?): Single<SignedPayloadResponse> = api.get().createOrder(token, body)

    /**
     * Payment verification is the subscribeCart call, the same one used by subscribeCart and
     * subscribeCartCourses.
     */
    override fun verifyPayment(token: String?, body: JsonObject?): Single<SubscribeCartResponseModel> = api.get().subscribeCart(token, body)

    override fun getCartSummary(token: String?, body: JsonObject?): Single<CartResponseModel> = api.get().createCart(token, body)

    /**
     * forceRefresh is passed to the service unchanged; this manager keeps no overview cache.
     */
    override fun getOverview(token: String?, courseId: Int, forceRefresh: Boolean): Single<GetOverviewModel> =
        api.get().getOverview(token, courseId, forceRefresh)

    /**
     * Same endpoint as createCart and getCartSummary; only the caller's body differs.
     */
    override fun createCartOrder(token: String?, body: JsonObject?): Single<CartResponseModel> = api.get().createCart(token, body)

    override fun subscribeCartCourses(token: String?, body: JsonObject?): Single<SubscribeCartResponseModel> =
        api.get().subscribeCart(token, body)

    override fun getBundleRecommendations(token: String?, courseId: String?): Single<BaseBundleModel> =
        api.get().getBundleRecommendations(token, courseId)
    /**
     * Opened lazily from the application instance on first use, and read directly rather than
     * through AppPreferences.
     */
    private val cardPrefs by lazy {
        ClassplusApplication.getInstance().getSharedPreferences(AppModule.USER_PREFS, Context.MODE_PRIVATE)
    }

    /**
     * Returns 0 until fetchHomeCards has succeeded at least once.
     */
    override fun getCardCount(): Int = cardPrefs.getInt(CARD_COUNT, 0)

    /**
     * The count is written only on success, so a failed fetch keeps the earlier count.
     */
    override fun fetchHomeCards(query: JsonObject): Single<HomeCardsResponse> =
        api.get().fetchHomeCards(getToken(), query).doOnSuccess {
            // Counts the cards under withAuth; a null at any level stores 0, and five cards store
            // 5. apply() writes in the background.
            cardPrefs.edit().putInt(CARD_COUNT, it.data?.withAuth?.cards?.size ?: 0).apply()
        }

    /**
     * Uses the stored token rather than a token parameter.
     */
    override fun fetchSafetyNetCard(query: JsonObject, cacheKey: String?): Single<CardResponse<SafetyNetModel>> =
        api.get().fetchSafetyNetCard(getToken(), query, cacheKey)

    /**
     * Every card method from fetchTextListCard through fetchPurchaseCourseCard calls this one
     * helper, so they all reach the same fetchCard endpoint. Only the query and cacheKey given by
     * the caller differ.
     */
    private fun card(query: JsonObject, cacheKey: String?) = api.get().fetchCard(getToken(), query, cacheKey)

    /**
     * Like the other card methods below, its return type is inferred from fetchCard.
     */
    override fun fetchTextListCard(query: JsonObject, cacheKey: String?) = card(query, cacheKey)

    override fun fetchStaggeredTextCard(query: JsonObject, cacheKey: String?) = card(query, cacheKey)

    override fun fetchInfoCard(query: JsonObject, cacheKey: String?) = card(query, cacheKey)

    override fun fetchFeedbackCard(query: JsonObject, cacheKey: String?) = card(query, cacheKey)

    override fun fetchCourseListingCard(query: JsonObject, cacheKey: String?) = card(query, cacheKey)

    override fun fetchCourseFeedbackCard(query: JsonObject, cacheKey: String?) = card(query, cacheKey)

    override fun fetchContinueLearningCard(query: JsonObject, cacheKey: String?) = card(query, cacheKey)

    override fun fetchFixedCard(query: JsonObject, cacheKey: String?) = card(query, cacheKey)

    override fun fetchShareCard(query: JsonObject, cacheKey: String?) = card(query, cacheKey)

    override fun fetchFocusContentCard(query: JsonObject, cacheKey: String?) = card(query, cacheKey)

    override fun fetchEmptyResourceCard(query: JsonObject, cacheKey: String?) = card(query, cacheKey)

    override fun fetchStatsCard(query: JsonObject, cacheKey: String?) = card(query, cacheKey)

    override fun fetchCarouselFeaturedCard(query: JsonObject, cacheKey: String?) = card(query, cacheKey)

    override fun fetchActionCarouselCard(query: JsonObject, cacheKey: String?) = card(query, cacheKey)

    override fun fetchPaymentCarouselCard(query: JsonObject, cacheKey: String?) = card(query, cacheKey)

    override fun fetchCarouselCardsWithTextCard(query: JsonObject, cacheKey: String?) = card(query, cacheKey)

    override fun fetchCarouselEventsCard(query: JsonObject, cacheKey: String?) = card(query, cacheKey)

    override fun fetchContentCarouselCard(query: JsonObject, cacheKey: String?) = card(query, cacheKey)

    override fun fetchLiveClassesCard(query: JsonObject, cacheKey: String?) = card(query, cacheKey)

    override fun fetchListingWithoutFilterCard(query: JsonObject, cacheKey: String?) = card(query, cacheKey)

    override fun fetchWebViewCard(query: JsonObject, cacheKey: String?) = card(query, cacheKey)

    override fun fetchEzCredCard(query: JsonObject, cacheKey: String?) = card(query, cacheKey)

    override fun fetchOnboardingProcessCard(query: JsonObject, cacheKey: String?) = card(query, cacheKey)

    override fun fetchShareAppNewCard(query: JsonObject, cacheKey: String?) = card(query, cacheKey)

    override fun fetchGamesListingCard(query: JsonObject, cacheKey: String?) = card(query, cacheKey)

    override fun fetchSimpleCtaHeadingCard(query: JsonObject, cacheKey: String?) = card(query, cacheKey)

    override fun fetchKycVideosCard(query: JsonObject, cacheKey: String?) = card(query, cacheKey)

    override fun fetchInlineVideoCard(query: JsonObject, cacheKey: String?) = card(query, cacheKey)

    override fun fetchLiveClassesNewCard(query: JsonObject, cacheKey: String?) = card(query, cacheKey)

    override fun fetchCarouselCardNew(query: JsonObject, cacheKey: String?) = card(query, cacheKey)

    override fun fetchStatsTilesCard(query: JsonObject, cacheKey: String?) = card(query, cacheKey)

    override fun fetchPurchaseCourseCard(query: JsonObject, cacheKey: String?) = card(query, cacheKey)

    private companion object {
        // The key under which fetchHomeCards stores the card count and getCardCount reads it.
        const val CARD_COUNT = "HOME_CARD_COUNT"
    }

    /**
     * Written only by selectCoupon and kept in memory, not in preferences.
     */
    private var selectedCouponId: String? = null
    /**
     * Created on first download use, with the application instance as its context.
     */
    private val downloads by lazy { DownloadStore(ClassplusApplication.getInstance()) }

    /**
     * The store-event flag and the extra value go to the service unchanged.
     */
    override fun getCourseOverview(token: String?, courseId: Int, toStoreEvent: Boolean, extra: Int?): Single<GetOverviewModel> =
        api.get().getCourseOverview(token, courseId, toStoreEvent, extra)

    /**
     * Neither coupon call takes a token; everything they send is in params.
     */
    override fun getMaxDiscountCoupon(params: JsonObject?): Single<CourseMaxDiscountCouponModel> = api.get().getMaxDiscountCoupon(params)

    override fun updateCoupon(params: JsonObject?): Single<CourseCouponApplyModel> = api.get().updateCoupon(params)

    /**
     * Replaces any earlier selection; null clears it.
     */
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

    /**
     * The list is fetched from the URL the caller gives.
     */
    override fun getCourseList(token: String?, url: String?): Single<CourseListModel> = api.get().getCourseList(token, url)

    /**
     * Stores the record as given, without changing its status.
     */
    override fun saveDownloadContent(content: DownloadContent) = downloads.save(content)

    /**
     * Reads the same download status that getContentStatus returns.
     */
    override fun getCourseStatus(id: String): Int = downloads.status(id)

    /**
     * Uses the stored token, and the arguments go in the service's order: user, folder, paging,
     * keyword, course and free-content flag.
     */
    override fun fetchFolderContent(userId: Int, folderId: Int?, limit: Int, offset: Int, keyword: String?, courseId: Int?,
                                    isFreeContent: Int?): Single<GetBatchContentModel> =
        api.get().fetchFolderContent(getToken(), userId, folderId, limit, offset, keyword, courseId, isFreeContent)

    /**
     * Passes courseId before userId to the service, the reverse of this method's parameter order.
     */
    override fun postCourseEvent(userId: Int, courseId: Int, params: JsonObject?): Single<BaseResponseModel> =
        api.get().postCourseEvent(getToken(), courseId, userId, params)

    /**
     * Uses the stored token with the user id and params.
     */
    override fun subscribeToVideoCart(userId: Int, params: JsonObject?): Single<SubscribeCartResponseModel> =
        api.get().subscribeToVideoCart(getToken(), userId, params)

    /**
     * Shares its preference with saveSelectedState.
     */
    override fun saveVideoUserState(key: String?, state: String?) = prefs.setState(key, state)

    /**
     * The record is saved as QUEUED before the download starts, so a status read in the meantime
     * shows it as queued.
     */
    override fun startDownload(content: DownloadContent) {
        content.downloadStatus = DownloadStore.QUEUED
        downloads.save(content)
        // The file name is the content id and the last URL segment: id "c1" with a URL ending in
        // "/a.mp4" gives "c1_a.mp4", and a null URL gives "c1_".
        val name = content.contentId + "_" + (content.url ?: "").substringAfterLast('/')
        FileDownloader(ClassplusApplication.getInstance()).download(content.url, name, object : DownloadListener {
            // Both error callbacks end in the same FAILED result.
            override fun onError(errorMessage: String) = onDownloadFailed(errorMessage)

            // A failure records no file path.
            override fun onDownloadFailed(errorMessage: String) = downloads.setResult(content.contentId, DownloadStore.FAILED, null)

            // The downloaded path is stored so that removeContent can delete the file later.
            override fun onDownloadComplete(downloadFilePath: String) =
                downloads.setResult(content.contentId, DownloadStore.DOWNLOADED, downloadFilePath)
        })
    }

    /**
     * Reads the status that startDownload and its listener wrote.
     */
    override fun getContentStatus(contentId: String): Int = downloads.status(contentId)

    /**
     * The file is deleted before the record is removed, because the path is only known from the
     * record.
     */
    override fun removeContent(contentId: String) {
        // When no record or no path exists, no file is touched; File.delete reports a missing file
        // as false and does not throw.
        downloads.get(contentId)?.filePath?.let { File(it).delete() }
        downloads.remove(contentId)
    }

    /**
     * The chat, participant and batch calls below read the stored access token themselves.
     */
    override fun getParticipants(userId: Int, conversationId: String?, search: String?, limit: Int, offset: Int): Single<ParticipantsResponseModel> =
        api.get().getParticipants(getAccessToken(), conversationId, userId, search, limit, offset)

    override fun createConversation(userId: Int, body: JsonObject?): Single<CreateConversationResponse> =
        api.get().createConversation(getAccessToken(), userId, body)

    override fun switchReplyStatus(userId: Int, body: JsonObject?): Single<BaseResponseModel> =
        api.get().switchReplyStatus(getAccessToken(), userId, body)

    /**
     * Sends the group update for the given user id.
     */
    override fun updateGroup(userId: Int, body: JsonObject?): Single<BaseResponseModel> =
        api.get().updateGroup(getAccessToken(), userId, body)

    override fun removeParticipant(userId: Int, body: JsonObject?): Single<BaseResponseModel> =
        api.get().removeParticipant(getAccessToken(), userId, body)

    /**
     * Only paging is sent with the stored token.
     */
    override fun getBatches(offset: Int, limit: Int): Single<BatchesListingModel> =
        api.get().getBatches(getAccessToken(), offset, limit)
    /**
     * The tag status and the optional paging go through unchanged.
     */
    override fun getTags(token: String?, status: Int, offset: Int?, limit: Int?): Single<TagsListModel> =
        api.get().getTags(token, status, offset, limit)

    override fun addFreeStudyFolder(token: String?, batchId: String?, body: JsonObject): Single<BaseResponseModel> =
        api.get().addFreeStudyFolder(token, batchId, body)

    /**
     * The batch folder is addressed by batch code; addFreeStudyFolder above uses a batch id.
     */
    override fun addBatchVideosFolder(token: String?, batchCode: String?, body: JsonObject): Single<BaseResponseModel> =
        api.get().addBatchVideosFolder(token, batchCode, body)

    override fun addFreeVideosFolder(token: String?, body: JsonObject): Single<BaseResponseModel> =
        api.get().addFreeVideosFolder(token, body)

    override fun editBatchVideosFolder(token: String?, batchCode: String?, folderId: Int, body: JsonObject): Single<BaseResponseModel> =
        api.get().editBatchVideosFolder(token, batchCode, folderId, body)

    override fun editFolder(token: String?, folderId: Int, body: JsonObject): Single<BaseResponseModel> =
        api.get().editFolder(token, folderId, body)

    /**
     * The folder id goes with the body to the service.
     */
    override fun editFreeVideosFolder(token: String?, folderId: Int, body: JsonObject): Single<BaseResponseModel> =
        api.get().editFreeVideosFolder(token, folderId, body)

    override fun getBatchDetails(token: String?, batchId: Int): Single<BatchBaseModel> = api.get().getBatchDetails(token, batchId)

    /**
     * The sort, search and tag filters go through unchanged; paging is not checked here.
     */
    override fun getBatchVideos(token: String?, batchCode: String?, folderId: Int?, offset: Int, limit: Int, sortBy: Int, search: String?, tags: String?): Single<FreeResourceV2ApiModel> =
        api.get().getBatchVideos(token, batchCode, folderId, offset, limit, sortBy, search, tags)

    override fun getFreeResources(token: String?, batchId: Int?, folderId: Int?, offset: Int, limit: Int, sortBy: Int, search: String?, tags: String?): Single<FreeResourceV2ApiModel> =
        api.get().getFreeResources(token, batchId, folderId, offset, limit, sortBy, search, tags)

    override fun deleteVideo(token: String?, videoId: Int): Single<BaseResponseModel> = api.get().deleteVideo(token, videoId)

    /**
     * deleteContent is an integer flag sent as given.
     */
    override fun deleteFreeFolder(token: String?, folderId: Int, deleteContent: Int): Single<BaseResponseModel> = api.get().deleteFreeFolder(token, folderId, deleteContent)

    override fun deleteBatchFolder(token: String?, batchCode: String?, folderId: Int): Single<BaseResponseModel> = api.get().deleteBatchFolder(token, batchCode, folderId)

    /**
     * Renames by video id; renameBatchResource also takes the batch code.
     */
    override fun renameFreeResource(token: String?, videoId: Int, body: JsonObject): Single<BaseResponseModel> = api.get().renameFreeResource(token, videoId, body)

    override fun renameBatchResource(token: String?, batchCode: String?, videoId: Int, body: JsonObject): Single<BaseResponseModel> =
        api.get().renameBatchResource(token, batchCode, videoId, body)

    /**
     * The visibility setting is in the body; this method does not read it.
     */
    override fun setVideoVisibility(token: String?, videoId: Int, body: JsonObject): Single<BaseResponseModel> = api.get().setVideoVisibility(token, videoId, body)

    /**
     * Returns the add-resource model rather than the base response.
     */
    override fun addVideo(token: String?, body: JsonObject): Single<AddResourceModel> = api.get().addVideo(token, body)
}
