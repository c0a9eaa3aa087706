/*
 * Loads server-driven cards for a list. Each card has a loader that rejects a missing query or
 * cache key. A valid query is wrapped with the user's token, and with the student id for students.
 * One card type is then fetched through dataManager on the io scheduler, and the model goes to the
 * view on the ui scheduler, keyed by the card's list position. Every subscription is added to the
 * shared compositeDisposable, and each success handler checks isViewAttached before touching the
 * view. When a card request fails, its loader packs query, cache key and position into a Bundle
 * and passes it with the card's DynamicCards type to handleError; retryFailedRequest reads those
 * keys back and routes by that type to the same loader.
 */
package app.ui.dynamiccards.presenter

import android.os.Bundle

import co.classplus.app.ClassplusApplication
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BasePresenter
import co.classplus.app.utils.AppConstants.DynamicCards

import app.util.SafetyNetHelper

import app.data.DataManager
import app.util.rx.SchedulerProvider

import com.google.gson.JsonObject

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

/**
 * mvpView, dataManager, schedulerProvider and compositeDisposable are not declared in this class
 * and come from its base types; the constructor only forwards its three injected arguments to
 * BasePresenter, and V fixes the type that mvpView calls are made against.
 */
class DynamicCardsPresenter<V : DynamicCardsMvpView> @Inject constructor(
        dataManager: DataManager,
        schedulerProvider: SchedulerProvider,
        compositeDisposable: CompositeDisposable)
    : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), DynamicCardsContract<V> {


    /**
     * Builds the variables object sent with every query from buildQuery. It always holds a token
     * from dataManager.getToken(), plus studentId only when isStudent() returns true. For a
     * student whose id is 42 the result is {"token": <token>, "studentId": "42"}; for any other
     * user it holds the token alone. A new object is built on each call, so the next request reads
     * the token again.
     */
    fun buildVariables(): JsonObject {
        val variables = JsonObject()
        variables.addProperty("token", dataManager.getToken())
        if (isStudent())
            // The id goes through toString, so it reaches the server as a JSON string, not a
            // number.
            variables.addProperty("studentId",
                    dataManager.getStudentId().toString())
        return variables
    }

    // Wraps the GraphQL query together with the request variables
    fun buildQuery(query: String?): JsonObject {
        val jsonObject = JsonObject()
        jsonObject.addProperty("query", query)
        println(" --  11 query getting hit " + jsonObject)
        // Attaching the variables gives the request body the shape {"query": ..., "variables":
        // {...}}. Gson stores a null query as JSON null, but every loader that takes a nullable
        // query rejects null or empty ones before calling here.
        jsonObject.add("variables", buildVariables())
        return jsonObject
    }

    /**
     * Reads the count from dataManager on each call; the presenter keeps no copy of it.
     */
    override fun getCardCount(): Int {
        return dataManager.getCardCount()
    }

    /**
     * Re-runs the request that failed under the given tag, using the arguments from the Bundle
     * that a loader built before calling handleError. A null tag or a null bundle returns at once,
     * and a tag that matches no branch does nothing. Branches are tested top to bottom with string
     * equality, so the first DynamicCards type whose type string equals the tag decides which
     * loader runs.
     */
    override fun retryFailedRequest(bundle: Bundle?, tag: String?) {
        tag ?: return
        bundle ?: return
        // These three values are read before the tag is checked because every card branch uses
        // them; the home branch ignores them. A missing string key yields null and a missing
        // position yields 0, and the chosen loader's own guard then turns a null query or cache
        // key into showError at that position.
        val query = bundle.getString(KEY_QUERY)
        val position = bundle.getInt(KEY_POSITION)
        val cacheKey = bundle.getString(KEY_CACHEKEY)
        // FETCH_HOME_CARDS_API is the tag loadHomeCards passes to handleError, so this branch
        // repeats the full home-card fetch rather than a single card.
        if (tag == FETCH_HOME_CARDS_API) {
            // The home query is stored under its own key, and the "" default keeps the argument
            // non-null for loadHomeCards' String parameter.
            loadHomeCards(bundle.getString(KEY_FETCH_HOME_QUERY, ""))
        } else if (tag == DynamicCards.TEXT_LIST.type) {
            loadTextList(query, position, cacheKey)
        } else if (tag == DynamicCards.STAGGERED_TEXT.type) {
            loadStaggeredText(query, position, cacheKey)
        } else if (tag == DynamicCards.INFO_1.type) {
            loadInfo(query, position, cacheKey)
        } else if (tag == DynamicCards.FEEDBACK_CONTENT_RATING.type) {
            loadFeedbackContentRating(query, position, cacheKey)
        } else if (tag == DynamicCards.FEEDBACK_STAR.type) {
            loadFeedbackStar(query, position, cacheKey)
        } else if (tag == DynamicCards.COURSE_LISTING_FILTER_SORT_1.type) {
            loadCourseListingFilterSort(query, position, cacheKey)
        } else if (tag == DynamicCards.CONTINUE.type) {
            loadContinueLearning(query, position, cacheKey)
        } else if (tag == DynamicCards.FIXED.type) {
            loadFixedCards(query, position, cacheKey)
        } else if (tag == DynamicCards.SHARE.type) {
            loadShareCard(query, position, cacheKey)
        } else if (tag == DynamicCards.FOCUS_CONTENT.type) {
            loadFocusContent(query, position, cacheKey)
        } else if (tag == DynamicCards.COURSE_IMAGE_CAROUSEL_DESCRIPTION_TAG.type) {
            loadCourseImageCarouselDescription(query, position, cacheKey)
        } else if (tag == DynamicCards.LISTING_WITHOUT_FILTER_SORT.type) {
            loadListingWithoutFilter(query, position, cacheKey)
        } else if (tag == DynamicCards.CAROUSEL_CARDS_WITH_TEXT_3.type) {
            loadCarouselCardsWithText3(query, position, cacheKey)
        } else if (tag == DynamicCards.CAROUSEL_CARDS_WITH_TEXT_1.type) {
            loadCarouselCardsWithText1(query, position, cacheKey)
        } else if (tag == DynamicCards.PAYMENT_CAROUSEL_CARDS.type) {
            loadPaymentCarousel(query, position, cacheKey)
        } else if (tag == DynamicCards.EMPTY_RESOURCE.type) {
            loadEmptyResource(query, position, cacheKey)
        } else if (tag == DynamicCards.STATS.type) {
            loadStats(query, position, cacheKey)
        } else if (tag == DynamicCards.ACTION_CAROUSEL.type) {
            loadActionCarousel(query, position, cacheKey)
        } else if (tag == DynamicCards.CAROUSEL_EVENTS.type) {
            loadCarouselEvents(query, position, cacheKey)
        } else if (tag == DynamicCards.BANNER_CAROUSEL.type) {
            loadBannerCarousel(query, position, cacheKey)
        } else if (tag == DynamicCards.WEB_VIEW.type) {
            loadWebView(query, position, cacheKey)
        } else if (tag == DynamicCards.EZ_CREDIT.type) {
            loadEzCredit(query, position, cacheKey)
        } else if (tag == DynamicCards.ONBOARDING_PROGESS.type) {
            loadOnboardingProcess(query, position, cacheKey)
        } else if (tag == DynamicCards.SHARE_APP_NEW.type) {
            loadShareAppNew(query, position, cacheKey)
        } else if (tag == DynamicCards.GAMES_LISTING.type) {
            loadGamesListing(query, position, cacheKey)
        } else if (tag == DynamicCards.SIMPLE_CTA_HEADING.type) {
            loadSimpleCtaHeading(query, position, cacheKey)
        } else if (tag == DynamicCards.LISTING_VIDEOS.type) {
            loadListingVideos(query, position, cacheKey)
        } else if (tag == DynamicCards.COURSE_IMAGE_CAROUSEL_NEW.type) {
            loadCourseImageCarouselNew(query, position, cacheKey)
        } else if (tag == DynamicCards.STATS_TILES_CARD.type) {
            loadStatsTiles(query, position, cacheKey)
        } else if (tag == DynamicCards.LIVE.type) {
            loadLiveClasses(query, position, cacheKey)
        } else if (tag == DynamicCards.JW_INLINE_LIST.type) {
            loadInlineVideo(query, position, cacheKey)
        } else if (tag == DynamicCards.UPCOMING_LIVE_CLASSES.type) {
            loadLiveClassesNew(query, position, cacheKey)
        } else if (tag == DynamicCards.PURCHASE_COURSE_DESIGN_CARD.type) {
            loadPurchaseCourseDesign(query, position, cacheKey)
        }
    }

    /**
     * Loads the text-list card for one list position and reports the outcome to the view at that
     * same position. If the query or the cache key is null or empty, no request is made and the
     * view gets showError(position) at once, because fetchTextListCard needs both. The loaders
     * below follow this same sequence with their own fetch, view method and tag.
     */
    override fun loadTextList(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        // subscribeOn(io) runs the fetch off the main thread, and observeOn(ui) moves the result
        // back to it before any view method runs. Adding the subscription to compositeDisposable
        // lets disposing that container cancel a request that is still in flight.
        compositeDisposable.add(dataManager.fetchTextListCard(buildQuery(query), cacheKey).subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui()).subscribe({
                    // The response can arrive after the view has detached, so the success handler
                    // makes no view call until this check passes.
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    // A response whose data is null counts as a failure for this card: the view
                    // gets showError(position) instead of a model. Otherwise the model is shown
                    // with both the requested position and the newPosition carried by the
                    // response.
                    it.data?.let { textListModel ->
                        mvpView.showTextList(textListModel, position, it.newPosition)
                    } ?: mvpView.showError(position)
                }) {
                    mvpView.showError(position)
                    if (!isViewAttached()) return@subscribe
                    // hideLoading and the retry bundle are only reached while the view is
                    // attached, so a failure after detaching leaves nothing for
                    // retryFailedRequest.
                    mvpView.hideLoading()
                    // The extras use KEY_QUERY, KEY_CACHEKEY and KEY_POSITION from the companion,
                    // which are exactly the keys retryFailedRequest reads back.
                    val extras = Bundle()
                    extras.putString(KEY_QUERY, query)
                    extras.putString(KEY_CACHEKEY, cacheKey)
                    extras.putInt(KEY_POSITION, position)
                    // The safe cast passes null for any throwable that is not a RetrofitException.
                    // TEXT_LIST.type is the tag that retryFailedRequest matches to call
                    // loadTextList again.
                    handleError(it as? RetrofitException, extras, DynamicCards.TEXT_LIST.type)
                })
    }

    /**
     * Staggered-text card: fetchStaggeredTextCard supplies the model and showStaggeredText draws
     * it. The query and cache key travel unchanged from the caller to the repository call and, on
     * failure, into the retry bundle under STAGGERED_TEXT.
     */
    override fun loadStaggeredText(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(
                dataManager.fetchStaggeredTextCard(buildQuery(query), cacheKey).subscribeOn(schedulerProvider.io())
                        .observeOn(schedulerProvider.ui()).subscribe({
                            if (!isViewAttached()) return@subscribe
                            mvpView.hideLoading()
                            it.data?.let { staggeredTextModel ->
                                mvpView.showStaggeredText(staggeredTextModel, position, it.newPosition)
                            } ?: mvpView.showError(position)
                        }) {
                            mvpView.showError(position)
                            if (!isViewAttached()) return@subscribe
                            mvpView.hideLoading()
                            val extras = Bundle()
                            extras.putString(KEY_QUERY, query)
                            extras.putString(KEY_CACHEKEY, cacheKey)
                            extras.putInt(KEY_POSITION, position)
                            handleError(it as? RetrofitException, extras, DynamicCards.STAGGERED_TEXT.type)
                        })
    }

    /**
     * Fetches the info card with fetchInfoCard and shows it with showInfoCard. Failures are tagged
     * INFO_1.type, which is the branch in retryFailedRequest that calls back into this method.
     */
    override fun loadInfo(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.fetchInfoCard(buildQuery(query), cacheKey).subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui()).subscribe({
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    it.data?.let { infoModel ->
                        mvpView.showInfoCard(infoModel, position, it.newPosition)
                    } ?: mvpView.showError(position)
                }) {
                    mvpView.showError(position)
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    val extras = Bundle()
                    extras.putString(KEY_QUERY, query)
                    extras.putString(KEY_CACHEKEY, cacheKey)
                    extras.putInt(KEY_POSITION, position)
                    handleError(it as? RetrofitException, extras, DynamicCards.INFO_1.type)
                })
    }

    /**
     * Has no list position: invalid input returns quietly without any view call. On success the
     * response is kept on the application instance and its apiKey and nonce start
     * SafetyNetHelper.runSafetyNetCheck. The error handler only checks attachment and never calls
     * handleError, so no retry bundle is built for this request.
     */
    override fun loadSafetyNet(query: String?, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            return
        }
        compositeDisposable.add(dataManager.fetchSafetyNetCard(buildQuery(query), cacheKey).subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui()).subscribe({
                    if (!isViewAttached()) return@subscribe
                    // hideLoading still runs on success, although this method itself never calls
                    // showLoading.
                    mvpView.hideLoading()
                    it.data?.let { safetyNetResponse ->
                        ClassplusApplication.getInstance().safetyNetResponse = safetyNetResponse
                        // A null apiKey or nonce is passed on as an empty string rather than null.
                        SafetyNetHelper.runSafetyNetCheck(dataManager, safetyNetResponse.apiKey ?: "",
                                safetyNetResponse.nonce ?: "")
                    }
                }) {
                    if (!isViewAttached()) return@subscribe
                })
    }

    /**
     * FEEDBACK_STAR card: fetchFeedbackCard fetches it and showFeedbackStar receives the model.
     * The content-rating card in loadFeedbackContentRating uses fetchCourseFeedbackCard instead,
     * so the two feedback cards use separate repository calls.
     */
    override fun loadFeedbackStar(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.fetchFeedbackCard(buildQuery(query), cacheKey).subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui()).subscribe({
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    it.data?.let { feedbackModel ->
                        mvpView.showFeedbackStar(feedbackModel, position, it.newPosition)
                    } ?: mvpView.showError(position)
                }) {
                    mvpView.showError(position)
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    val extras = Bundle()
                    extras.putString(KEY_QUERY, query)
                    extras.putString(KEY_CACHEKEY, cacheKey)
                    extras.putInt(KEY_POSITION, position)
                    handleError(it as? RetrofitException, extras, DynamicCards.FEEDBACK_STAR.type)
                })
    }

    /**
     * Course listing with filter and sort: fetchCourseListingCard then showCourseListingCard.
     * Example: called with position 5, a failed request shows the error at 5, and the bundle
     * stores POSITION 5, so a retry draws the card in the same slot.
     */
    override fun loadCourseListingFilterSort(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.fetchCourseListingCard(buildQuery(query), cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui()).subscribe({
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    it.data?.let { courseListingCardModel ->
                        mvpView.showCourseListingCard(courseListingCardModel, position, it.newPosition)
                    } ?: mvpView.showError(position)
                }) {
                    mvpView.showError(position)
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    val extras = Bundle()
                    extras.putString(KEY_QUERY, query)
                    extras.putString(KEY_CACHEKEY, cacheKey)
                    extras.putInt(KEY_POSITION, position)
                    handleError(it as? RetrofitException, extras, DynamicCards.COURSE_LISTING_FILTER_SORT_1.type)
                })
    }

    /**
     * FEEDBACK_CONTENT_RATING card, fetched through fetchCourseFeedbackCard and passed to
     * showCourseFeedback. Its retry tag is FEEDBACK_CONTENT_RATING.type, the first card branch
     * after the home branch in retryFailedRequest.
     */
    override fun loadFeedbackContentRating(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.fetchCourseFeedbackCard(buildQuery(query), cacheKey).subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui()).subscribe({
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    it.data?.let { courseFeedbackModel ->
                        mvpView.showCourseFeedback(courseFeedbackModel, position, it.newPosition)
                    } ?: mvpView.showError(position)
                }) {
                    mvpView.showError(position)
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    val extras = Bundle()
                    extras.putString(KEY_QUERY, query)
                    extras.putString(KEY_CACHEKEY, cacheKey)
                    extras.putInt(KEY_POSITION, position)
                    handleError(it as? RetrofitException, extras, DynamicCards.FEEDBACK_CONTENT_RATING.type)
                })
    }

    /**
     * Continue-learning card: fetchContinueLearningCard is given the built query and the untouched
     * cacheKey, and the model goes to showContinueLearning. Retries use the CONTINUE tag.
     */
    override fun loadContinueLearning(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.fetchContinueLearningCard(buildQuery(query), cacheKey).subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui()).subscribe({
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    it.data?.let { continueLearningModel ->
                        mvpView.showContinueLearning(continueLearningModel, position, it.newPosition)
                    } ?: mvpView.showError(position)
                }) {
                    mvpView.showError(position)
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    val extras = Bundle()
                    extras.putString(KEY_QUERY, query)
                    extras.putString(KEY_CACHEKEY, cacheKey)
                    extras.putInt(KEY_POSITION, position)
                    handleError(it as? RetrofitException, extras, DynamicCards.CONTINUE.type)
                })
    }

    /**
     * Fixed card loaded via fetchFixedCard and shown by showFixedCard; failures are tagged
     * FIXED.type for retryFailedRequest.
     */
    override fun loadFixedCards(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.fetchFixedCard(buildQuery(query), cacheKey).subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui()).subscribe({
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    it.data?.let { fixedModel ->
                        mvpView.showFixedCard(fixedModel, position, it.newPosition)
                    } ?: mvpView.showError(position)
                }) {
                    mvpView.showError(position)
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    val extras = Bundle()
                    extras.putString(KEY_QUERY, query)
                    extras.putString(KEY_CACHEKEY, cacheKey)
                    extras.putInt(KEY_POSITION, position)
                    handleError(it as? RetrofitException, extras, DynamicCards.FIXED.type)
                })
    }

    /**
     * Share card: fetchShareCard then showShareCard. SHARE is the retry tag, separate from
     * SHARE_APP_NEW used by loadShareAppNew.
     */
    override fun loadShareCard(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.fetchShareCard(buildQuery(query), cacheKey).subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui()).subscribe({
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    it.data?.let { shareCardModel ->
                        mvpView.showShareCard(shareCardModel, position, it.newPosition)
                    } ?: mvpView.showError(position)
                }) {
                    mvpView.showError(position)
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    val extras = Bundle()
                    extras.putString(KEY_QUERY, query)
                    extras.putString(KEY_CACHEKEY, cacheKey)
                    extras.putInt(KEY_POSITION, position)
                    handleError(it as? RetrofitException, extras, DynamicCards.SHARE.type)
                })
    }

    /**
     * Focus-content card through fetchFocusContentCard and showFocusContent. If the query or cache
     * key is missing, the view still gets an error for this position, so the slot is always
     * resolved one way or the other.
     */
    override fun loadFocusContent(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.fetchFocusContentCard(buildQuery(query), cacheKey).subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui()).subscribe({
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    it.data?.let { focusContentModel ->
                        mvpView.showFocusContent(focusContentModel, position, it.newPosition)
                    } ?: mvpView.showError(position)
                }) {
                    mvpView.showError(position)
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    val extras = Bundle()
                    extras.putString(KEY_QUERY, query)
                    extras.putString(KEY_CACHEKEY, cacheKey)
                    extras.putInt(KEY_POSITION, position)
                    handleError(it as? RetrofitException, extras, DynamicCards.FOCUS_CONTENT.type)
                })
    }

    /**
     * Empty-resource card: fetchEmptyResourceCard provides the model and showEmptyResource
     * receives it together with position and newPosition.
     */
    override fun loadEmptyResource(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.fetchEmptyResourceCard(buildQuery(query), cacheKey).subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui()).subscribe({
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    it.data?.let { emptyResource ->
                        mvpView.showEmptyResource(emptyResource, position, it.newPosition)
                    } ?: mvpView.showError(position)
                }) {
                    mvpView.showError(position)
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    val extras = Bundle()
                    extras.putString(KEY_QUERY, query)
                    extras.putString(KEY_CACHEKEY, cacheKey)
                    extras.putInt(KEY_POSITION, position)
                    handleError(it as? RetrofitException, extras, DynamicCards.EMPTY_RESOURCE.type)
                })
    }

    /**
     * Stats card loaded with fetchStatsCard and drawn with showStatsCard. STATS_TILES_CARD is a
     * different card with its own loader, loadStatsTiles.
     */
    override fun loadStats(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.fetchStatsCard(buildQuery(query), cacheKey).subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui()).subscribe({
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    // A non-null stats model goes to the view; a null one falls through the elvis
                    // to showError(position).
                    it.data?.let { statsModel ->

                        mvpView.showStatsCard(statsModel, position, it.newPosition)
                    } ?: mvpView.showError(position)
                }) {
                    mvpView.showError(position)
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    val extras = Bundle()
                    extras.putString(KEY_QUERY, query)
                    extras.putString(KEY_CACHEKEY, cacheKey)
                    extras.putInt(KEY_POSITION, position)
                    handleError(it as? RetrofitException, extras, DynamicCards.STATS.type)
                })
    }

    /**
     * Fetches through fetchCarouselFeaturedCard and shows with showCarouselFeaturedCard, while
     * errors carry the COURSE_IMAGE_CAROUSEL_DESCRIPTION_TAG type so retryFailedRequest can find
     * this method.
     */
    override fun loadCourseImageCarouselDescription(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.fetchCarouselFeaturedCard(buildQuery(query), cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui()).subscribe({
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    it.data?.let { carouselFeaturedCardModel ->
                        mvpView.showCarouselFeaturedCard(carouselFeaturedCardModel, position, it.newPosition)
                    } ?: mvpView.showError(position)
                }) {
                    mvpView.showError(position)
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    val extras = Bundle()
                    extras.putString(KEY_QUERY, query)
                    extras.putString(KEY_CACHEKEY, cacheKey)
                    extras.putInt(KEY_POSITION, position)
                    handleError(it as? RetrofitException, extras, DynamicCards.COURSE_IMAGE_CAROUSEL_DESCRIPTION_TAG.type)
                })
    }

    /**
     * Action carousel: fetchActionCarouselCard then showActionCarousel, with ACTION_CAROUSEL as
     * the retry tag.
     */
    override fun loadActionCarousel(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.fetchActionCarouselCard(buildQuery(query), cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui()).subscribe({
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    it.data?.let { actionCarouselResponseModel ->
                        mvpView.showActionCarousel(actionCarouselResponseModel, position, it.newPosition)
                    } ?: mvpView.showError(position)
                }) {
                    mvpView.showError(position)
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    val extras = Bundle()
                    extras.putString(KEY_QUERY, query)
                    extras.putString(KEY_CACHEKEY, cacheKey)
                    extras.putInt(KEY_POSITION, position)
                    handleError(it as? RetrofitException, extras, DynamicCards.ACTION_CAROUSEL.type)
                })
    }

    /**
     * Payment carousel card: fetchPaymentCarouselCard gives the model for showPaymentCarousel. The
     * error path stores the same query, cache key and position it was called with, so a retry
     * repeats the identical request.
     */
    override fun loadPaymentCarousel(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.fetchPaymentCarouselCard(buildQuery(query), cacheKey).subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui()).subscribe({
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    it.data?.let { paymentCarouselCardModel ->
                        mvpView.showPaymentCarousel(paymentCarouselCardModel, position, it.newPosition)
                    } ?: mvpView.showError(position)
                }) {
                    mvpView.showError(position)
                    if (!isViewAttached()) return@subscribe

                    mvpView.hideLoading()
                    val extras = Bundle()
                    extras.putString(KEY_QUERY, query)
                    extras.putString(KEY_CACHEKEY, cacheKey)
                    extras.putInt(KEY_POSITION, position)
                    handleError(it as? RetrofitException, extras, DynamicCards.PAYMENT_CAROUSEL_CARDS.type)
                })
    }

    /**
     * Uses fetchCarouselCardsWithTextCard and showCarouselCardsWithText, which
     * loadCarouselCardsWithText3 also uses. Only the tag differs: failures here are tagged
     * CAROUSEL_CARDS_WITH_TEXT_1.
     */
    override fun loadCarouselCardsWithText1(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.fetchCarouselCardsWithTextCard(buildQuery(query), cacheKey).subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui()).subscribe({
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    it.data?.let { carouselCardsWithTextModel ->
                        mvpView.showCarouselCardsWithText(carouselCardsWithTextModel, position, it.newPosition)
                    } ?: mvpView.showError(position)
                }) {
                    mvpView.showError(position)
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    val extras = Bundle()
                    extras.putString(KEY_QUERY, query)
                    extras.putString(KEY_CACHEKEY, cacheKey)
                    extras.putInt(KEY_POSITION, position)
                    handleError(it as? RetrofitException, extras, DynamicCards.CAROUSEL_CARDS_WITH_TEXT_1.type)
                })
    }

    /**
     * Same fetch and view call as loadCarouselCardsWithText1, but failures are tagged
     * CAROUSEL_CARDS_WITH_TEXT_3, so a retry returns here rather than to the _1 variant.
     */
    override fun loadCarouselCardsWithText3(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.fetchCarouselCardsWithTextCard(buildQuery(query), cacheKey).subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui()).subscribe({
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    it.data?.let { carouselCardsWithTextModel ->
                        mvpView.showCarouselCardsWithText(carouselCardsWithTextModel, position, it.newPosition)
                    } ?: mvpView.showError(position)
                }) {
                    mvpView.showError(position)
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    val extras = Bundle()
                    extras.putString(KEY_QUERY, query)
                    extras.putString(KEY_CACHEKEY, cacheKey)
                    extras.putInt(KEY_POSITION, position)
                    handleError(it as? RetrofitException, extras, DynamicCards.CAROUSEL_CARDS_WITH_TEXT_3.type)
                })
    }

    /**
     * Carousel of events: fetchCarouselEventsCard then showCarouselEvents, with CAROUSEL_EVENTS as
     * the retry tag.
     */
    override fun loadCarouselEvents(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.fetchCarouselEventsCard(buildQuery(query), cacheKey).subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui()).subscribe({
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    it.data?.let { carouselEventsModel ->
                        mvpView.showCarouselEvents(carouselEventsModel, position, it.newPosition)
                    } ?: mvpView.showError(position)
                }) {
                    mvpView.showError(position)
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    val extras = Bundle()
                    extras.putString(KEY_QUERY, query)
                    extras.putString(KEY_CACHEKEY, cacheKey)
                    extras.putInt(KEY_POSITION, position)
                    handleError(it as? RetrofitException, extras, DynamicCards.CAROUSEL_EVENTS.type)
                })
    }

    /**
     * Serves the BANNER_CAROUSEL card type but fetches with fetchContentCarouselCard and shows
     * with showContentCarousel. Keep the tag in handleError as BANNER_CAROUSEL, since that is what
     * retryFailedRequest matches.
     */
    override fun loadBannerCarousel(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.fetchContentCarouselCard(buildQuery(query), cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui()).subscribe({
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    it.data?.let { contentCarouselModel ->
                        mvpView.showContentCarousel(contentCarouselModel, position, it.newPosition)
                    } ?: mvpView.showError(position)
                }) {
                    mvpView.showError(position)
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    val extras = Bundle()
                    extras.putString(KEY_QUERY, query)
                    extras.putString(KEY_CACHEKEY, cacheKey)
                    extras.putInt(KEY_POSITION, position)
                    handleError(it as? RetrofitException, extras, DynamicCards.BANNER_CAROUSEL.type)
                })
    }

    /**
     * Live-classes card via fetchLiveClassesCard and showLiveClasses, tagged LIVE; the upcoming
     * live classes card is handled separately by loadLiveClassesNew.
     */
    override fun loadLiveClasses(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.fetchLiveClassesCard(buildQuery(query), cacheKey).subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui()).subscribe({
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    it.data?.let { liveClassesModel ->
                        mvpView.showLiveClasses(liveClassesModel, position, it.newPosition)
                    } ?: mvpView.showError(position)
                }) {
                    mvpView.showError(position)
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    val extras = Bundle()
                    extras.putString(KEY_QUERY, query)
                    extras.putString(KEY_CACHEKEY, cacheKey)
                    extras.putInt(KEY_POSITION, position)
                    handleError(it as? RetrofitException, extras, DynamicCards.LIVE.type)
                })
    }

    /**
     * Listing without filter or sort: fetchListingWithoutFilterCard then showListingWithoutFilter,
     * retried under LISTING_WITHOUT_FILTER_SORT.
     */
    override fun loadListingWithoutFilter(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.fetchListingWithoutFilterCard(buildQuery(query), cacheKey).subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui()).subscribe({
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    it.data?.let { listingWithoutFilterModel ->
                        mvpView.showListingWithoutFilter(listingWithoutFilterModel, position, it.newPosition)
                    } ?: mvpView.showError(position)
                }) {
                    mvpView.showError(position)
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    val extras = Bundle()
                    extras.putString(KEY_QUERY, query)
                    extras.putString(KEY_CACHEKEY, cacheKey)
                    extras.putInt(KEY_POSITION, position)
                    handleError(it as? RetrofitException, extras, DynamicCards.LISTING_WITHOUT_FILTER_SORT.type)
                })
    }

    /**
     * Web-view card: fetchWebViewCard gives the model and showWebView receives it with both
     * positions.
     */
    override fun loadWebView(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.fetchWebViewCard(buildQuery(query), cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui()).subscribe({
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    it.data?.let { webViewModel ->
                        mvpView.showWebView(webViewModel, position, it.newPosition)
                    } ?: mvpView.showError(position)
                }) {
                    mvpView.showError(position)
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    val extras = Bundle()
                    extras.putString(KEY_QUERY, query)
                    extras.putString(KEY_CACHEKEY, cacheKey)
                    extras.putInt(KEY_POSITION, position)
                    handleError(it as? RetrofitException, extras, DynamicCards.WEB_VIEW.type)
                })
    }

    /**
     * Credit card of type EZ_CREDIT: fetched through fetchEzCredCard and drawn by showEzCredCard.
     */
    override fun loadEzCredit(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.fetchEzCredCard(buildQuery(query), cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui()).subscribe({
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    it.data?.let { ezCredCardModel ->
                        mvpView.showEzCredCard(ezCredCardModel, position, it.newPosition)
                    } ?: mvpView.showError(position)
                }) {
                    mvpView.showError(position)
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    val extras = Bundle()
                    extras.putString(KEY_QUERY, query)
                    extras.putString(KEY_CACHEKEY, cacheKey)
                    extras.putInt(KEY_POSITION, position)
                    handleError(it as? RetrofitException, extras, DynamicCards.EZ_CREDIT.type)
                })
    }

    /**
     * Onboarding card: fetchOnboardingProcessCard then showOnboardingProcess. The retry tag is
     * DynamicCards.ONBOARDING_PROGESS.type, spelled as declared in the constants.
     */
    override fun loadOnboardingProcess(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.fetchOnboardingProcessCard(buildQuery(query), cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui()).subscribe({
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    it.data?.let { onboardingModel ->
                        mvpView.showOnboardingProcess(onboardingModel, position, it.newPosition)
                    } ?: mvpView.showError(position)
                }) {
                    mvpView.showError(position)
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    val extras = Bundle()
                    extras.putString(KEY_QUERY, query)
                    extras.putString(KEY_CACHEKEY, cacheKey)
                    extras.putInt(KEY_POSITION, position)
                    handleError(it as? RetrofitException, extras, DynamicCards.ONBOARDING_PROGESS.type)
                })
    }

    /**
     * Fetches the list of cards rather than one card, so it has no position and no cache key.
     * Unlike the card loaders, it calls showLoading itself before the request and does not check
     * the query for emptiness.
     */
    override fun loadHomeCards(query: String) {
        mvpView.showLoading()
        compositeDisposable.add(
                dataManager.fetchHomeCards(buildQuery(query)).subscribeOn(schedulerProvider.io())
                        .observeOn(schedulerProvider.ui()).subscribe({
                            if (!isViewAttached()) return@subscribe
                            mvpView.hideLoading()
                            // The nested safe calls pass null to showDynamicCards whenever data,
                            // withAuth or cards is missing, so the view must accept a null list.
                            mvpView.showDynamicCards(it.data?.withAuth?.cards)
                        }) {
                            if (!isViewAttached()) return@subscribe
                            mvpView.hideLoading()
                            // Only the query is saved, under KEY_FETCH_HOME_QUERY, and the
                            // FETCH_HOME_CARDS_API tag sends a retry back to this method.
                            val extras = Bundle()
                            extras.putString(KEY_FETCH_HOME_QUERY, query)
                            handleError(it as? RetrofitException, extras, FETCH_HOME_CARDS_API)
                        })
    }

    /**
     * New share-app card: fetchShareAppNewCard then showShareAppNew, tagged SHARE_APP_NEW.
     */
    override fun loadShareAppNew(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.fetchShareAppNewCard(buildQuery(query), cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui()).subscribe({
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    it.data?.let { shareAppNewModel ->
                        mvpView.showShareAppNew(shareAppNewModel, position, it.newPosition)
                    } ?: mvpView.showError(position)
                }) {
                    mvpView.showError(position)
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    val extras = Bundle()
                    extras.putString(KEY_QUERY, query)
                    extras.putString(KEY_CACHEKEY, cacheKey)
                    extras.putInt(KEY_POSITION, position)
                    handleError(it as? RetrofitException, extras, DynamicCards.SHARE_APP_NEW.type)
                })
    }

    /**
     * Games listing: fetchGamesListingCard supplies the model handed to showGamesListing, and
     * errors carry GAMES_LISTING.
     */
    override fun loadGamesListing(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.fetchGamesListingCard(buildQuery(query), cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui()).subscribe({
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    it.data?.let { cardDataModel ->
                        mvpView.showGamesListing(cardDataModel, position, it.newPosition)
                    } ?: mvpView.showError(position)
                }) {
                    mvpView.showError(position)
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    val extras = Bundle()
                    extras.putString(KEY_QUERY, query)
                    extras.putString(KEY_CACHEKEY, cacheKey)
                    extras.putInt(KEY_POSITION, position)
                    handleError(it as? RetrofitException, extras, DynamicCards.GAMES_LISTING.type)
                })
    }

    /**
     * Heading-with-call-to-action card: fetchSimpleCtaHeadingCard then showSimpleCtaHeading,
     * retried under SIMPLE_CTA_HEADING.
     */
    override fun loadSimpleCtaHeading(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.fetchSimpleCtaHeadingCard(buildQuery(query), cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui()).subscribe({
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    it.data?.let { simpleCtaHeadingModel ->
                        mvpView.showSimpleCtaHeading(simpleCtaHeadingModel, position, it.newPosition)
                    } ?: mvpView.showError(position)
                }) {
                    mvpView.showError(position)
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    val extras = Bundle()
                    extras.putString(KEY_QUERY, query)
                    extras.putString(KEY_CACHEKEY, cacheKey)
                    extras.putInt(KEY_POSITION, position)
                    handleError(it as? RetrofitException, extras, DynamicCards.SIMPLE_CTA_HEADING.type)
                })
    }

    /**
     * LISTING_VIDEOS card whose request and view call use the KYC video names: fetchKycVideosCard
     * and showKycVideos.
     */
    override fun loadListingVideos(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.fetchKycVideosCard(buildQuery(query), cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui()).subscribe({
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    it.data?.let { kycVideoModel ->
                        mvpView.showKycVideos(kycVideoModel, position, it.newPosition)
                    } ?: mvpView.showError(position)
                }) {
                    mvpView.showError(position)
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    val extras = Bundle()
                    extras.putString(KEY_QUERY, query)
                    extras.putString(KEY_CACHEKEY, cacheKey)
                    extras.putInt(KEY_POSITION, position)
                    handleError(it as? RetrofitException, extras, DynamicCards.LISTING_VIDEOS.type)
                })
    }

    /**
     * Inline video card: fetchInlineVideoCard then showInlineVideo, with failures tagged
     * JW_INLINE_LIST.
     */
    override fun loadInlineVideo(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.fetchInlineVideoCard(buildQuery(query), cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui()).subscribe({
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    it.data?.let { inlineVideoModel ->
                        mvpView.showInlineVideo(inlineVideoModel, position, it.newPosition)
                    } ?: mvpView.showError(position)
                }) {
                    mvpView.showError(position)
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    val extras = Bundle()
                    extras.putString(KEY_QUERY, query)
                    extras.putString(KEY_CACHEKEY, cacheKey)
                    extras.putInt(KEY_POSITION, position)
                    handleError(it as? RetrofitException, extras, DynamicCards.JW_INLINE_LIST.type)
                })
    }

    /**
     * UPCOMING_LIVE_CLASSES card: fetchLiveClassesNewCard then showLiveClassesNew, kept apart from
     * the LIVE card handled by loadLiveClasses.
     */
    override fun loadLiveClassesNew(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.fetchLiveClassesNewCard(buildQuery(query), cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui()).subscribe({
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    it.data?.let { liveClassesModelNew ->
                        mvpView.showLiveClassesNew(liveClassesModelNew, position, it.newPosition)
                    } ?: mvpView.showError(position)
                }) {
                    mvpView.showError(position)
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    val extras = Bundle()
                    extras.putString(KEY_QUERY, query)
                    extras.putString(KEY_CACHEKEY, cacheKey)
                    extras.putInt(KEY_POSITION, position)
                    handleError(it as? RetrofitException, extras, DynamicCards.UPCOMING_LIVE_CLASSES.type)
                })
    }


    /**
     * COURSE_IMAGE_CAROUSEL_NEW card: fetchCarouselCardNew then showCarouselCardNew. This is
     * distinct from the description carousel in loadCourseImageCarouselDescription.
     */
    override fun loadCourseImageCarouselNew(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.fetchCarouselCardNew(buildQuery(query), cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui()).subscribe({
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    it.data?.let { carouselCardNew ->
                        mvpView.showCarouselCardNew(carouselCardNew, position, it.newPosition)
                    } ?: mvpView.showError(position)
                }) {
                    mvpView.showError(position)
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    val extras = Bundle()
                    extras.putString(KEY_QUERY, query)
                    extras.putString(KEY_CACHEKEY, cacheKey)
                    extras.putInt(KEY_POSITION, position)
                    handleError(it as? RetrofitException, extras, DynamicCards.COURSE_IMAGE_CAROUSEL_NEW.type)
                })
    }

    /**
     * Stats tiles card: fetchStatsTilesCard then showStatsTiles, retried under STATS_TILES_CARD.
     */
    override fun loadStatsTiles(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.fetchStatsTilesCard(buildQuery(query), cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui()).subscribe({
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    it.data?.let { statsTilesData ->
                        mvpView.showStatsTiles(statsTilesData, position, it.newPosition)
                    } ?: mvpView.showError(position)
                }) {
                    mvpView.showError(position)
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    val extras = Bundle()
                    extras.putString(KEY_QUERY, query)
                    extras.putString(KEY_CACHEKEY, cacheKey)
                    extras.putInt(KEY_POSITION, position)
                    handleError(it as? RetrofitException, extras, DynamicCards.STATS_TILES_CARD.type)
                })
    }

    /**
     * Purchase-course card: fetchPurchaseCourseCard gives the model for showPurchaseCourse. Its
     * tag, PURCHASE_COURSE_DESIGN_CARD, is the last branch tested in retryFailedRequest.
     */
    override fun loadPurchaseCourseDesign(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) {
            mvpView.showError(position)
            return
        }
        compositeDisposable.add(dataManager.fetchPurchaseCourseCard(buildQuery(query), cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui()).subscribe({
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    it.data?.let { purchaseCourseDataModel ->
                        mvpView.showPurchaseCourse(purchaseCourseDataModel, position, it.newPosition)
                    } ?: mvpView.showError(position)
                }) {
                    mvpView.showError(position)
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    val extras = Bundle()
                    extras.putString(KEY_QUERY, query)
                    extras.putString(KEY_CACHEKEY, cacheKey)
                    extras.putInt(KEY_POSITION, position)
                    handleError(it as? RetrofitException, extras, DynamicCards.PURCHASE_COURSE_DESIGN_CARD.type)
                })
    }

    /**
     * The KEY_ constants are the Bundle keys shared between the loaders' error handlers and
     * retryFailedRequest, so changing one string breaks retries unless both sides change.
     * FETCH_HOME_CARDS_API is a tag compared against the tag argument, not a Bundle key.
     */
    companion object {
        private const val KEY_QUERY = "QUERY"
        private const val KEY_CACHEKEY = "CACHE_KEY"
        private const val KEY_POSITION = "POSITION"
        private const val KEY_FETCH_HOME_QUERY = "FETCH_HOME_QUERY"
        private const val FETCH_HOME_CARDS_API = "FETCH_HOME_CARDS_API"
    }
}
