package app.data;

import app.data.prefs.PrefsStore;
import co.classplus.app.data.model.base.BaseResponseModel;
import co.classplus.app.data.model.dynamiccards.CardModel;
import co.classplus.app.data.model.dynamiccards.CardResponse;
import co.classplus.app.data.model.dynamiccards.HomeCardsResponse;
import co.classplus.app.data.model.dynamiccards.SafetyNetModel;
import com.google.gson.JsonObject;
import io.reactivex.Single;

/**
 * The app's data: what it keeps on the device (the preferences) and the calls it makes to the
 * backend, each returning an RxJava source of the backend's answer.
 */
public interface DataManager extends PrefsStore {

    @Override
    String getAccessToken();

    @Override
    int getCurrentUserId();

    /** The signed-in user's token, under the names the callers use. */
    String getToken();

    String getAuthToken();

    int getUserId();

    int getUserType();

    String getPhone();

    int getStudentId();

    Single<BaseResponseModel> deleteNotification(String token, int notificationId);

    /** The number of cards the last home feed had, kept in the preferences. */
    int getCardCount();

    /** The home feed: the cards to show, each with its type, query and cache key. */
    Single<HomeCardsResponse> fetchHomeCards(JsonObject query);

    /** One home card each: the card's query, told apart at the backend by its cache key. */
    Single<CardResponse<SafetyNetModel>> fetchSafetyNetCard(JsonObject query, String cacheKey);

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
}
