/*
 * Declares one entry point for the app's data: it extends PrefsStore, so values kept on the device
 * and backend calls are both reached through one type. Each backend call returns an RxJava Single,
 * which does nothing until subscribed and then emits either one response model or one error, so
 * the caller picks the threads and handles failure. Many calls take the user's token as their
 * first argument, and the token getters near the top supply one. Card, coupon, chat and
 * folder-content calls take a query body or a user id instead. The remaining methods read or write
 * local state: deeplink hashes, chosen states, the picked coupon and download records.
 */
package app.data;

import app.data.prefs.PrefsStore;
import app.data.local.db.DownloadContent;
import co.classplus.app.data.model.base.BaseResponseModel;
import co.classplus.app.data.model.grow.common.PosterFilterTagsResponseModel;
import co.classplus.app.data.model.grow.posters.PostersModel;
import co.classplus.app.data.model.grow.videos.VideoCollateralFiltersResponse;
import co.classplus.app.data.model.grow.videos.VideoTemplatesModel;
import co.classplus.app.data.model.studentprofile.Assignment.AssignmentModel;
import co.classplus.app.data.model.studentprofile.ListResponse;
import co.classplus.app.data.model.studentprofile.batch.BatchProgressModel;
import co.classplus.app.data.model.studentprofile.course.CourseModel;
import co.classplus.app.data.model.antmedia.SpeedTestConfig;
import co.classplus.app.data.model.antmedia.SpeedTestServers;
import co.classplus.app.data.model.antmedia.createSessionRM.CreateOVLiveSessionResponseModel;
import co.classplus.app.data.model.antmedia.models.getExistingSession.GetExistingSessionResponseModel;
import co.classplus.app.data.model.liveClasses.EndLiveClassResponseModel;
import co.classplus.app.data.model.grow.videos.GrowVideoTemplateFormModel;
import co.classplus.app.data.model.notifications.NotificationRecipientsModel;
import co.classplus.app.data.model.notifications.landing.LandingScreenBaseResponseModel;
import co.classplus.app.data.model.liveClasses.LiveStreamResponseModel;
import co.classplus.app.data.model.sms.SmsDetailsModel;
import co.classplus.app.data.model.batch.settings.BatchTabsOrderSettings;
import co.classplus.app.data.model.bundlerecommendation.BaseBundleModel;
import co.classplus.app.data.model.bundlerecommendation.CartResponseModel;
import co.classplus.app.data.model.bundlerecommendation.OrderStatusResponse;
import co.classplus.app.data.model.bundlerecommendation.SignedPayloadResponse;
import co.classplus.app.data.model.survey.SurveyHashResponse;
import co.classplus.app.data.model.videostore.overview.CourseCouponsModel;
import co.classplus.app.data.model.videostore.overview.GetOverviewModel;
import co.classplus.app.data.model.videostore.overview.PublishUnpublishResponseModel;
import co.classplus.app.data.model.videostore.overview.SubscribeCartResponseModel;
import co.classplus.app.data.model.dynamiccards.CardModel;
import co.classplus.app.data.model.dynamiccards.CardResponse;
import co.classplus.app.data.model.dynamiccards.HomeCardsResponse;
import co.classplus.app.data.model.dynamiccards.SafetyNetModel;
import co.classplus.app.data.model.liveClasses.CreateLiveSessionResponseModel;
import co.classplus.app.data.model.videostore.content.GetBatchContentModel;
import co.classplus.app.data.model.videostore.course.CourseListModel;
import co.classplus.app.data.model.videostore.overview.CourseCouponApplyModel;
import co.classplus.app.data.model.videostore.overview.CourseMaxDiscountCouponModel;
import co.classplus.app.data.model.videostore.overview.LikeResponseModel;
import co.classplus.app.data.model.videostore.overview.live.UpcomingListResponseModel;
import co.classplus.app.data.model.batchV2.BatchesListingModel;
import co.classplus.app.data.model.chat.CreateConversationResponse;
import co.classplus.app.data.model.chatV2.ParticipantsResponseModel;
import com.google.gson.JsonObject;
import co.classplus.app.data.model.freeresources.TagsListModel;
import co.classplus.app.data.model.base.BatchBaseModel;
import co.classplus.app.data.model.resources.AddResourceModel;
import co.classplus.app.data.model.resources.FreeResourceV2ApiModel;
import io.reactivex.Single;

/**
 * The app's data: what it keeps on the device (the preferences) and the calls it makes to the
 * backend, each returning an RxJava source of the backend's answer.
 */
public interface DataManager extends PrefsStore {

    /**
     * Also declared in PrefsStore; Java merges the two abstract declarations, so an implementing
     * class writes a single body that serves both types.
     */
    @Override
    String getAccessToken();

    /**
     * A separate abstract method from getUserId below, so the two return the same id only if an
     * implementation makes them do so.
     */
    @Override
    int getCurrentUserId();

    /** The signed-in user's token, under the names the callers use. */
    String getToken();

    /**
     * Has the same signature as getToken, but the two are distinct methods and an implementation
     * must define each one.
     */
    String getAuthToken();

    int getUserId();

    int getUserType();

    String getPhone();

    int getStudentId();

    /**
     * ApiService.deleteNotification puts this id into the path of an HTTP DELETE, and the reply is
     * the generic response model rather than the deleted item.
     */
    Single<BaseResponseModel> deleteNotification(String token, int notificationId);

    Single<PosterFilterTagsResponseModel> getPosterFilterTags(String token);

    /**
     * Paged by an offset and a limit, the same pair that getVideoTemplates, getBatches and the
     * resource listings use.
     */
    Single<PostersModel> getPosters(String token, int tagId, int offset, int limit);

    Single<VideoCollateralFiltersResponse> getVideoFilters(String token);

    Single<VideoTemplatesModel> getVideoTemplates(String token, String category, int offset, int limit);

    /**
     * ApiService.getProfileAssignments sends each of the five String filters as its own query
     * parameter, and Retrofit leaves out any whose value is null, so a caller passes null for a
     * filter it does not want sent.
     */
    Single<ListResponse<AssignmentModel>> getProfileAssignments(String token, int userId, int tabCategory, int offset, int limit,
            String batchIds, String courseIds, String startDate, String endDate, String testTypes);

    /**
     * Paged by a page number rather than by an offset and a limit, as getProfileCourses below is.
     */
    Single<ListResponse<BatchProgressModel>> getProfileBatches(String token, int userId, int page);

    Single<ListResponse<CourseModel>> getProfileCourses(String token, int userId, int page);
    /**
     * Takes both a session id, which ApiService puts into the request path, and a JSON body.
     */
    Single<CreateOVLiveSessionResponseModel> createOVLiveSession(String token, int sessionId, JsonObject body);

    Single<CreateOVLiveSessionResponseModel> createScheduledSession(String token, JsonObject body);

    Single<GetExistingSessionResponseModel> fetchExistingSession(String token, JsonObject body);

    Single<GetExistingSessionResponseModel> getSessionById(String token, int sessionId);

    /**
     * Takes the status as a nullable Integer, whereas ApiService.updateSessionStatus takes a JSON
     * body.
     */
    Single<EndLiveClassResponseModel> updateSessionStatus(String token, int sessionId, Integer status);

    /**
     * Takes no token; the matching speed-test calls in ApiService send no token header either.
     */
    Single<SpeedTestConfig> getSpeedTestConfig();

    /**
     * ApiService sends locality as a query parameter and leaves it out when it is null.
     */
    Single<SpeedTestServers> getSpeedTestServers(String locality);
    Single<LandingScreenBaseResponseModel> getLandingScreenData(String token);

    Single<NotificationRecipientsModel> getNotificationRecipients(String token, String type);

    /**
     * templateId is a String here, and ApiService puts it into the request path.
     */
    Single<GrowVideoTemplateFormModel> getEditTemplateForm(String token, String templateId, String subType, String videoMethod);

    Single<LiveStreamResponseModel> fetchLiveStreamData(String token);

    Single<SmsDetailsModel> fetchSmsDetails(String token);

    Single<BaseResponseModel> rechargeLiveRequest(String token, JsonObject body);

    Single<BaseResponseModel> rechargeSmsRequest(String token, JsonObject body);
    // Course screen, course overview and checkout.
    Single<SignedPayloadResponse> getSignedPayload(String token);

    /**
     * Returns the same SignedPayloadResponse type as getSignedPayload and placeOrder.
     */
    Single<SignedPayloadResponse> createOrder(String token, JsonObject body);

    /**
     * createCart, getCartSummary and createCartOrder each take a token and a JSON body and each
     * yield a CartResponseModel.
     */
    Single<CartResponseModel> createCart(String token, JsonObject body);

    Single<SubscribeCartResponseModel> subscribeCart(String token, JsonObject body);

    /**
     * The order is named by a String id, which ApiService sends as a query parameter.
     */
    Single<OrderStatusResponse> getOrderStatus(String token, String orderId);

    Single<PublishUnpublishResponseModel> updateCourseStatus(String token, JsonObject body);

    Single<BaseResponseModel> markFeatured(String token, JsonObject body);

    /**
     * Takes both a course id for the path and a JSON body holding the permissions.
     */
    Single<BaseResponseModel> updateSharedPermissions(String token, int courseId, JsonObject body);

    Single<BaseResponseModel> updateActiveInstallment(String token, JsonObject body);

    Single<BaseResponseModel> deleteCourse(String token, int courseId);

    /**
     * This one is keyed by a numeric course id, while getBatchTabsOrder below is keyed by a batch
     * code string; both yield BatchTabsOrderSettings.
     */
    Single<BatchTabsOrderSettings> getBatchTabs(String token, int courseId);

    Single<BatchTabsOrderSettings> getBatchTabsOrder(String token, String batchCode);

    Single<SurveyHashResponse> getSurveyMonkeyHash(String token, String orgCode, String screen, String screenParam);

    /**
     * Paired with saveDeeplinkHash, which takes the same int type, so each type has its own slot.
     */
    String getSavedDeeplinkHash(int type);

    void saveDeeplinkHash(String hash, int type);

    /**
     * Pairs a key with a name; getStates and getOverviewStates both return
     * GetOverviewModel.States.
     */
    void saveSelectedState(String key, String name);

    GetOverviewModel.States getStates();

    GetOverviewModel.States getOverviewStates();

    /**
     * Takes no token. ApiService.getCoupons posts the body to its graphql path, so the query text
     * and its variables travel inside the JsonObject.
     */
    Single<CourseCouponsModel> getCoupons(JsonObject query);

    /**
     * Has the same parameters and result type as getCoupons.
     */
    Single<CourseCouponsModel> getCourseCoupons(JsonObject query);

    Single<SignedPayloadResponse> placeOrder(String token, JsonObject body);

    Single<SubscribeCartResponseModel> verifyPayment(String token, JsonObject body);

    Single<CartResponseModel> getCartSummary(String token, JsonObject body);

    /**
     * ApiService.getOverview sends forceRefresh as a query flag; getCourseOverview reaches the
     * same path with toStoreEvent and an optional extra instead.
     */
    Single<GetOverviewModel> getOverview(String token, int courseId, boolean forceRefresh);

    Single<CartResponseModel> createCartOrder(String token, JsonObject body);

    Single<SubscribeCartResponseModel> subscribeCartCourses(String token, JsonObject body);

    /**
     * The course id is a String here, although most course calls take an int.
     */
    Single<BaseBundleModel> getBundleRecommendations(String token, String courseId);
    /** The number of cards the last home feed had, kept in the preferences. */
    int getCardCount();

    /** The home feed: the cards to show, each with its type, query and cache key. */
    Single<HomeCardsResponse> fetchHomeCards(JsonObject query);

    /** One home card each: the card's query, told apart at the backend by its cache key. */
    Single<CardResponse<SafetyNetModel>> fetchSafetyNetCard(JsonObject query, String cacheKey);

    /**
     * All the card fetchers from this one down to fetchPurchaseCourseCard have the same shape: a
     * query body and a cache key in, and a CardResponse of CardModel out. ApiService.fetchCard has
     * exactly that shape and carries a token header as well.
     */
    Single<CardResponse<CardModel>> fetchTextListCard(JsonObject query, String cacheKey);

    Single<CardResponse<CardModel>> fetchStaggeredTextCard(JsonObject query, String cacheKey);

    Single<CardResponse<CardModel>> fetchInfoCard(JsonObject query, String cacheKey);

    Single<CardResponse<CardModel>> fetchFeedbackCard(JsonObject query, String cacheKey);

    Single<CardResponse<CardModel>> fetchCourseListingCard(JsonObject query, String cacheKey);

    Single<CardResponse<CardModel>> fetchCourseFeedbackCard(JsonObject query, String cacheKey);

    Single<CardResponse<CardModel>> fetchContinueLearningCard(JsonObject query, String cacheKey);

    Single<CardResponse<CardModel>> fetchFixedCard(JsonObject query, String cacheKey);

    Single<CardResponse<CardModel>> fetchShareCard(JsonObject query, String cacheKey);

    Single<CardResponse<CardModel>> fetchFocusContentCard(JsonObject query, String cacheKey);

    Single<CardResponse<CardModel>> fetchEmptyResourceCard(JsonObject query, String cacheKey);

    Single<CardResponse<CardModel>> fetchStatsCard(JsonObject query, String cacheKey);

    Single<CardResponse<CardModel>> fetchCarouselFeaturedCard(JsonObject query, String cacheKey);

    Single<CardResponse<CardModel>> fetchActionCarouselCard(JsonObject query, String cacheKey);

    Single<CardResponse<CardModel>> fetchPaymentCarouselCard(JsonObject query, String cacheKey);

    Single<CardResponse<CardModel>> fetchCarouselCardsWithTextCard(JsonObject query, String cacheKey);

    Single<CardResponse<CardModel>> fetchCarouselEventsCard(JsonObject query, String cacheKey);

    Single<CardResponse<CardModel>> fetchContentCarouselCard(JsonObject query, String cacheKey);

    Single<CardResponse<CardModel>> fetchLiveClassesCard(JsonObject query, String cacheKey);

    Single<CardResponse<CardModel>> fetchListingWithoutFilterCard(JsonObject query, String cacheKey);

    Single<CardResponse<CardModel>> fetchWebViewCard(JsonObject query, String cacheKey);

    Single<CardResponse<CardModel>> fetchEzCredCard(JsonObject query, String cacheKey);

    Single<CardResponse<CardModel>> fetchOnboardingProcessCard(JsonObject query, String cacheKey);

    Single<CardResponse<CardModel>> fetchShareAppNewCard(JsonObject query, String cacheKey);

    Single<CardResponse<CardModel>> fetchGamesListingCard(JsonObject query, String cacheKey);

    Single<CardResponse<CardModel>> fetchSimpleCtaHeadingCard(JsonObject query, String cacheKey);

    Single<CardResponse<CardModel>> fetchKycVideosCard(JsonObject query, String cacheKey);

    Single<CardResponse<CardModel>> fetchInlineVideoCard(JsonObject query, String cacheKey);

    Single<CardResponse<CardModel>> fetchLiveClassesNewCard(JsonObject query, String cacheKey);

    Single<CardResponse<CardModel>> fetchCarouselCardNew(JsonObject query, String cacheKey);

    Single<CardResponse<CardModel>> fetchStatsTilesCard(JsonObject query, String cacheKey);

    Single<CardResponse<CardModel>> fetchPurchaseCourseCard(JsonObject query, String cacheKey);

    /**
     * ApiService.getCourseOverview always sends toStoreEvent, and it drops extra from the URL when
     * extra is null.
     */
    Single<GetOverviewModel> getCourseOverview(String token, int courseId, boolean toStoreEvent, Integer extra);

    /** Coupon queries and mutations: the body holds the query text and its variables. */
    Single<CourseMaxDiscountCouponModel> getMaxDiscountCoupon(JsonObject params);

    /**
     * Like getMaxDiscountCoupon, this takes no token, and the matching ApiService calls send no
     * token header.
     */
    Single<CourseCouponApplyModel> updateCoupon(JsonObject params);

    /** Remembers the coupon the user picked, for as long as the app runs. */
    void selectCoupon(String id);

    /**
     * isLive may be null, and it is then left out of the request. Note that limit comes before
     * offset here, which is the reverse of getPosters and getVideoTemplates.
     */
    Single<UpcomingListResponseModel> getUpcomingLiveList(String token, int courseId, Integer isLive, int limit, int offset);

    Single<CreateLiveSessionResponseModel> getStudentLiveSession(String token, JsonObject params);

    Single<CreateLiveSessionResponseModel> getLiveSession(String token, JsonObject params);

    Single<LikeResponseModel> updateLikeStatus(String token, JsonObject params);

    Single<BaseResponseModel> addCourseToLibrary(String token, JsonObject params);

    Single<CourseListModel> getCourseList(String token, String url);

    /** Keeps a content's download record in the local store. */
    void saveDownloadContent(DownloadContent content);

    /** The download status of a content in the local store. */
    int getCourseStatus(String id);

    /** A page of a folder's content; null folder, keyword, course or free flag are left out. */
    Single<GetBatchContentModel> fetchFolderContent(int userId, Integer folderId, int limit, int offset, String keyword,
                                                    Integer courseId, Integer isFreeContent);

    /**
     * Takes a user id but no token, while ApiService.postCourseEvent takes both; there the user id
     * goes into the query and the course id into the path.
     */
    Single<BaseResponseModel> postCourseEvent(int userId, int courseId, JsonObject params);

    Single<SubscribeCartResponseModel> subscribeToVideoCart(int userId, JsonObject params);

    /** Keeps the billing state the buyer chose as the default. */
    void saveVideoUserState(String key, String state);

    /** Keeps a video's download record and fetches the video into the app's storage. */
    void startDownload(DownloadContent content);

    /** The download status of a content in the local store. */
    int getContentStatus(String contentId);

    /** Forgets a content's download and deletes its file. */
    void removeContent(String contentId);
    /**
     * Here userId comes before conversationId, whereas ApiService.getParticipants takes
     * conversationId first, so match the arguments by name when passing one call's values to the
     * other.
     */
    Single<ParticipantsResponseModel> getParticipants(int userId, String conversationId, String search, int limit, int offset);

    Single<CreateConversationResponse> createConversation(int userId, JsonObject body);

    Single<BaseResponseModel> switchReplyStatus(int userId, JsonObject body);

    Single<BaseResponseModel> updateGroup(int userId, JsonObject body);

    Single<BaseResponseModel> removeParticipant(int userId, JsonObject body);

    /**
     * Takes neither a token nor a user id, only an offset followed by a limit.
     */
    Single<BatchesListingModel> getBatches(int offset, int limit);
    /**
     * offset and limit are nullable Integers here, so ApiService.getTags leaves either one out
     * when it is null.
     */
    Single<TagsListModel> getTags(String token, int status, Integer offset, Integer limit);

    /**
     * The batch is given as a String id here, while editFolder and deleteFreeFolder address an
     * existing folder by its numeric folderId.
     */
    Single<BaseResponseModel> addFreeStudyFolder(String token, String batchId, JsonObject body);

    Single<BaseResponseModel> addBatchVideosFolder(String token, String batchCode, JsonObject body);

    Single<BaseResponseModel> addFreeVideosFolder(String token, JsonObject body);

    /**
     * Needs both the batch code and the folder id, because ApiService puts each of them into the
     * path.
     */
    Single<BaseResponseModel> editBatchVideosFolder(String token, String batchCode, int folderId, JsonObject body);

    Single<BaseResponseModel> editFolder(String token, int folderId, JsonObject body);

    Single<BaseResponseModel> editFreeVideosFolder(String token, int folderId, JsonObject body);

    Single<BatchBaseModel> getBatchDetails(String token, int batchId);

    /**
     * Keyed by a batch code string, while getFreeResources takes a nullable Integer batchId; in
     * both calls folderId, search and tags are omitted when null.
     */
    Single<FreeResourceV2ApiModel> getBatchVideos(String token, String batchCode, Integer folderId, int offset, int limit, int sortBy, String search, String tags);

    Single<FreeResourceV2ApiModel> getFreeResources(String token, Integer batchId, Integer folderId, int offset, int limit, int sortBy, String search, String tags);

    Single<BaseResponseModel> deleteVideo(String token, int videoId);

    /**
     * deleteContent is an int flag that is always sent as a query parameter.
     */
    Single<BaseResponseModel> deleteFreeFolder(String token, int folderId, int deleteContent);

    Single<BaseResponseModel> deleteBatchFolder(String token, String batchCode, int folderId);

    Single<BaseResponseModel> renameFreeResource(String token, int videoId, JsonObject body);

    Single<BaseResponseModel> renameBatchResource(String token, String batchCode, int videoId, JsonObject body);

    /**
     * Both the rename calls and this one take the video's numeric id and a JSON body describing
     * the change.
     */
    Single<BaseResponseModel> setVideoVisibility(String token, int videoId, JsonObject body);

    /**
     * Returns AddResourceModel rather than the generic response that the other resource mutations
     * return.
     */
    Single<AddResourceModel> addVideo(String token, JsonObject body);
}
