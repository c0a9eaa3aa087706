/*
 * Declares the presenter contract for the dynamic-cards home screen, with V bound to
 * DynamicCardsMvpView so a presenter can reach that view's show and error methods. Only signatures
 * are given here. Every card loader returns Unit, so any result has to come back through the view
 * rather than a return value. The Int position the loaders take is the same kind of value that the
 * view's showCard and showError take.
 */
package app.ui.dynamiccards.presenter

import android.os.Bundle
import app.base.MvpPresenter

/**
 * The home screen's presenter: the home feed, then one loader per kind of card, each given the
 * card's query, its position on the screen and its cache key.
 */
interface DynamicCardsContract<V : DynamicCardsMvpView> : MvpPresenter<V> {
    /**
     * The only member here that returns a value; every other member returns Unit.
     */
    fun getCardCount(): Int

    fun retryFailedRequest(bundle: Bundle?, tag: String?)

    /**
     * Takes a non-null query, unlike the card loaders below, whose query and cache key may both be
     * null.
     */
    fun loadHomeCards(query: String)

    /**
     * The only card loader without a position argument.
     */
    fun loadSafetyNet(query: String?, cacheKey: String?)

    /**
     * From here to the end, every loader takes the same three parameters in the same order: a
     * nullable query, a position and a nullable cache key.
     */
    fun loadTextList(query: String?, position: Int, cacheKey: String?)

    fun loadStaggeredText(query: String?, position: Int, cacheKey: String?)

    fun loadInfo(query: String?, position: Int, cacheKey: String?)

    fun loadFeedbackStar(query: String?, position: Int, cacheKey: String?)

    fun loadCourseListingFilterSort(query: String?, position: Int, cacheKey: String?)

    fun loadFeedbackContentRating(query: String?, position: Int, cacheKey: String?)

    fun loadContinueLearning(query: String?, position: Int, cacheKey: String?)

    fun loadFixedCards(query: String?, position: Int, cacheKey: String?)

    fun loadShareCard(query: String?, position: Int, cacheKey: String?)

    fun loadFocusContent(query: String?, position: Int, cacheKey: String?)

    fun loadEmptyResource(query: String?, position: Int, cacheKey: String?)

    fun loadStats(query: String?, position: Int, cacheKey: String?)

    fun loadCourseImageCarouselDescription(query: String?, position: Int, cacheKey: String?)

    fun loadActionCarousel(query: String?, position: Int, cacheKey: String?)

    fun loadPaymentCarousel(query: String?, position: Int, cacheKey: String?)

    fun loadCarouselCardsWithText1(query: String?, position: Int, cacheKey: String?)

    fun loadCarouselCardsWithText3(query: String?, position: Int, cacheKey: String?)

    fun loadCarouselEvents(query: String?, position: Int, cacheKey: String?)

    fun loadBannerCarousel(query: String?, position: Int, cacheKey: String?)

    fun loadLiveClasses(query: String?, position: Int, cacheKey: String?)

    fun loadListingWithoutFilter(query: String?, position: Int, cacheKey: String?)

    fun loadWebView(query: String?, position: Int, cacheKey: String?)

    fun loadEzCredit(query: String?, position: Int, cacheKey: String?)

    fun loadOnboardingProcess(query: String?, position: Int, cacheKey: String?)

    fun loadShareAppNew(query: String?, position: Int, cacheKey: String?)

    fun loadGamesListing(query: String?, position: Int, cacheKey: String?)

    fun loadSimpleCtaHeading(query: String?, position: Int, cacheKey: String?)

    fun loadListingVideos(query: String?, position: Int, cacheKey: String?)

    fun loadInlineVideo(query: String?, position: Int, cacheKey: String?)

    fun loadLiveClassesNew(query: String?, position: Int, cacheKey: String?)

    fun loadCourseImageCarouselNew(query: String?, position: Int, cacheKey: String?)

    fun loadStatsTiles(query: String?, position: Int, cacheKey: String?)

    fun loadPurchaseCourseDesign(query: String?, position: Int, cacheKey: String?)
}
