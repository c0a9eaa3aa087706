package app.data

import app.data.network.ApiService
import app.data.prefs.AppPreferences
import app.data.prefs.PrefsStore
import co.classplus.app.data.model.base.BaseResponseModel
import android.content.Context
import app.client.core.inject.module.AppModule
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.dynamiccards.CardResponse
import co.classplus.app.data.model.dynamiccards.HomeCardsResponse
import co.classplus.app.data.model.dynamiccards.SafetyNetModel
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

    private val cardPrefs by lazy {
        ClassplusApplication.getInstance().getSharedPreferences(AppModule.USER_PREFS, Context.MODE_PRIVATE)
    }

    override fun getCardCount(): Int = cardPrefs.getInt(CARD_COUNT, 0)

    override fun fetchHomeCards(query: JsonObject): Single<HomeCardsResponse> =
        api.get().fetchHomeCards(getToken(), query).doOnSuccess {
            cardPrefs.edit().putInt(CARD_COUNT, it.data?.withAuth?.cards?.size ?: 0).apply()
        }

    override fun fetchSafetyNetCard(query: JsonObject, cacheKey: String?): Single<CardResponse<SafetyNetModel>> =
        api.get().fetchSafetyNetCard(getToken(), query, cacheKey)

    private fun card(query: JsonObject, cacheKey: String?) = api.get().fetchCard(getToken(), query, cacheKey)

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
        const val CARD_COUNT = "HOME_CARD_COUNT"
    }
}
