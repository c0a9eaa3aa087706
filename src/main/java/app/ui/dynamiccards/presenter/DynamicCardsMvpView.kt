/*
 * Defines what the home screen view must do for its presenter: one abstract method each for the
 * feed, a failure and a card, plus defaults for every card kind. Every kind-specific show method
 * passes its three arguments unchanged to showCard. An implementer must therefore supply only
 * showDynamicCards, showError and showCard (plus what MvpView requires), and overrides a
 * kind-specific method only when that kind needs different handling. Because the defaults add
 * nothing, a change to showCard reaches every kind that is not overridden.
 */
package app.ui.dynamiccards.presenter

import app.base.MvpView
import co.classplus.app.data.model.dynamiccards.CardModel
import co.classplus.app.data.model.dynamiccards.HomeCard

/**
 * The home screen as its presenter sees it: the feed's cards, then each loaded card at its
 * position (every kind is shown through [showCard] unless a screen shows it otherwise), or the
 * card at a position marked as failed.
 */
interface DynamicCardsMvpView : MvpView {
    /**
     * The list is nullable, so an implementation must handle null as well as an empty list.
     */
    fun showDynamicCards(cards: List<HomeCard>?)

    /**
     * Carries only the position, with no message or cause, so the view decides how a failed slot
     * looks.
     */
    fun showError(position: Int)

    /**
     * The single abstract card display. Model and position are required, while newPosition may be
     * null and arrives exactly as the caller passed it, whichever default forwarded it.
     */
    fun showCard(model: CardModel, position: Int, newPosition: Int?)

    /**
     * Each default from here on is a one-line delegation; overriding one changes only its own
     * kind.
     */
    fun showTextList(model: CardModel, position: Int, newPosition: Int?) = showCard(model, position, newPosition)

    fun showStaggeredText(model: CardModel, position: Int, newPosition: Int?) = showCard(model, position, newPosition)

    fun showInfoCard(model: CardModel, position: Int, newPosition: Int?) = showCard(model, position, newPosition)

    fun showFeedbackStar(model: CardModel, position: Int, newPosition: Int?) = showCard(model, position, newPosition)

    fun showCourseListingCard(model: CardModel, position: Int, newPosition: Int?) = showCard(model, position, newPosition)

    fun showCourseFeedback(model: CardModel, position: Int, newPosition: Int?) = showCard(model, position, newPosition)

    fun showContinueLearning(model: CardModel, position: Int, newPosition: Int?) = showCard(model, position, newPosition)

    fun showFixedCard(model: CardModel, position: Int, newPosition: Int?) = showCard(model, position, newPosition)

    fun showShareCard(model: CardModel, position: Int, newPosition: Int?) = showCard(model, position, newPosition)

    fun showFocusContent(model: CardModel, position: Int, newPosition: Int?) = showCard(model, position, newPosition)

    fun showEmptyResource(model: CardModel, position: Int, newPosition: Int?) = showCard(model, position, newPosition)

    fun showStatsCard(model: CardModel, position: Int, newPosition: Int?) = showCard(model, position, newPosition)

    fun showCarouselFeaturedCard(model: CardModel, position: Int, newPosition: Int?) = showCard(model, position, newPosition)

    fun showActionCarousel(model: CardModel, position: Int, newPosition: Int?) = showCard(model, position, newPosition)

    fun showPaymentCarousel(model: CardModel, position: Int, newPosition: Int?) = showCard(model, position, newPosition)

    fun showCarouselCardsWithText(model: CardModel, position: Int, newPosition: Int?) = showCard(model, position, newPosition)

    fun showCarouselEvents(model: CardModel, position: Int, newPosition: Int?) = showCard(model, position, newPosition)

    fun showContentCarousel(model: CardModel, position: Int, newPosition: Int?) = showCard(model, position, newPosition)

    fun showLiveClasses(model: CardModel, position: Int, newPosition: Int?) = showCard(model, position, newPosition)

    fun showListingWithoutFilter(model: CardModel, position: Int, newPosition: Int?) = showCard(model, position, newPosition)

    fun showWebView(model: CardModel, position: Int, newPosition: Int?) = showCard(model, position, newPosition)

    fun showEzCredCard(model: CardModel, position: Int, newPosition: Int?) = showCard(model, position, newPosition)

    fun showOnboardingProcess(model: CardModel, position: Int, newPosition: Int?) = showCard(model, position, newPosition)

    fun showShareAppNew(model: CardModel, position: Int, newPosition: Int?) = showCard(model, position, newPosition)

    fun showGamesListing(model: CardModel, position: Int, newPosition: Int?) = showCard(model, position, newPosition)

    fun showSimpleCtaHeading(model: CardModel, position: Int, newPosition: Int?) = showCard(model, position, newPosition)

    /**
     * The show names here need not match the loader names in DynamicCardsContract one to one;
     * neither interface fixes a pairing between them.
     */
    fun showKycVideos(model: CardModel, position: Int, newPosition: Int?) = showCard(model, position, newPosition)

    fun showInlineVideo(model: CardModel, position: Int, newPosition: Int?) = showCard(model, position, newPosition)

    fun showLiveClassesNew(model: CardModel, position: Int, newPosition: Int?) = showCard(model, position, newPosition)

    fun showCarouselCardNew(model: CardModel, position: Int, newPosition: Int?) = showCard(model, position, newPosition)

    fun showStatsTiles(model: CardModel, position: Int, newPosition: Int?) = showCard(model, position, newPosition)

    fun showPurchaseCourse(model: CardModel, position: Int, newPosition: Int?) = showCard(model, position, newPosition)
}
