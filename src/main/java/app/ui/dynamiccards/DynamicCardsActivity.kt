/*
 * Builds the home screen as a vertical stack of rows. Placeholder rows show first; the feed then
 * replaces them with one row per card. Each card's loader is called with its query, position and
 * cache key. The presenter answers with showCard or showError for that position, which is used as
 * the child index in the stack.
 */
package app.ui.dynamiccards

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.ui.dynamiccards.presenter.DynamicCardsMvpView
import app.ui.dynamiccards.presenter.DynamicCardsPresenter
import app.util.AppNavigator
import co.classplus.app.data.model.dynamiccards.CardModel
import co.classplus.app.data.model.dynamiccards.HomeCard
import co.classplus.app.ui.base.BaseActivity
import co.classplus.app.utils.AppConstants.DynamicCards
import co.lynde.ukfcw.R
import javax.inject.Inject

/**
 * The app's home and launcher: it loads the home feed, then each card of the feed by its type,
 * and shows each card as a row at its position; tapping a card that carries a deeplink opens it.
 */
class DynamicCardsActivity : BaseActivity(), DynamicCardsMvpView {

    @Inject
    lateinit var presenter: DynamicCardsPresenter<DynamicCardsMvpView>

    /**
     * Holds one row per feed card, in feed order, so that a child index equals the card's
     * position.
     */
    private lateinit var cards: LinearLayout

    /** The loader of each kind of positional card, by its type in the feed. */
    private val loaders by lazy {
        // The map is built lazily, so presenter is read only after injection. mapKeys turns each
        // DynamicCards entry into its type string so the feed's strings can look it up.
        val p = presenter
        mapOf(
            DynamicCards.TEXT_LIST to p::loadTextList, DynamicCards.STAGGERED_TEXT to p::loadStaggeredText,
            DynamicCards.INFO_1 to p::loadInfo, DynamicCards.FEEDBACK_STAR to p::loadFeedbackStar,
            DynamicCards.COURSE_LISTING_FILTER_SORT_1 to p::loadCourseListingFilterSort,
            DynamicCards.FEEDBACK_CONTENT_RATING to p::loadFeedbackContentRating,
            DynamicCards.CONTINUE to p::loadContinueLearning, DynamicCards.FIXED to p::loadFixedCards,
            DynamicCards.SHARE to p::loadShareCard, DynamicCards.FOCUS_CONTENT to p::loadFocusContent,
            DynamicCards.EMPTY_RESOURCE to p::loadEmptyResource, DynamicCards.STATS to p::loadStats,
            DynamicCards.COURSE_IMAGE_CAROUSEL_DESCRIPTION_TAG to p::loadCourseImageCarouselDescription,
            DynamicCards.ACTION_CAROUSEL to p::loadActionCarousel, DynamicCards.PAYMENT_CAROUSEL_CARDS to p::loadPaymentCarousel,
            DynamicCards.CAROUSEL_CARDS_WITH_TEXT_1 to p::loadCarouselCardsWithText1,
            DynamicCards.CAROUSEL_CARDS_WITH_TEXT_3 to p::loadCarouselCardsWithText3,
            DynamicCards.CAROUSEL_EVENTS to p::loadCarouselEvents, DynamicCards.BANNER_CAROUSEL to p::loadBannerCarousel,
            DynamicCards.LIVE to p::loadLiveClasses, DynamicCards.LISTING_WITHOUT_FILTER_SORT to p::loadListingWithoutFilter,
            DynamicCards.WEB_VIEW to p::loadWebView, DynamicCards.EZ_CREDIT to p::loadEzCredit,
            DynamicCards.ONBOARDING_PROGESS to p::loadOnboardingProcess, DynamicCards.SHARE_APP_NEW to p::loadShareAppNew,
            DynamicCards.GAMES_LISTING to p::loadGamesListing, DynamicCards.SIMPLE_CTA_HEADING to p::loadSimpleCtaHeading,
            DynamicCards.LISTING_VIDEOS to p::loadListingVideos, DynamicCards.JW_INLINE_LIST to p::loadInlineVideo,
            DynamicCards.UPCOMING_LIVE_CLASSES to p::loadLiveClassesNew,
            DynamicCards.COURSE_IMAGE_CAROUSEL_NEW to p::loadCourseImageCarouselNew,
            DynamicCards.STATS_TILES_CARD to p::loadStatsTiles,
            DynamicCards.PURCHASE_COURSE_DESIGN_CARD to p::loadPurchaseCourseDesign
        ).mapKeys { it.key.type }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dynamic_cards)
        cards = findViewById(R.id.ll_cards)
        mActivityComponent.inject(this)
        // Attached only after injection, since presenter is lateinit.
        presenter.onAttach(this)
        // Until the feed arrives, as many loading rows as the last feed had cards.
        repeat(presenter.getCardCount()) { addRow(null) }
        presenter.loadHomeCards(HOME_QUERY)
    }

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

    override fun showDynamicCards(cards: List<HomeCard>?) {
        // Drops the placeholder rows, so the feed's rows start at index 0.
        this.cards.removeAllViews()
        cards.orEmpty().forEachIndexed { position, card ->
            val row = addRow(card.type)
            // The safety-net row is still added, only hidden, so that the rows after it keep their
            // positions.
            if (card.type == DynamicCards.SAFETY_NET.type) {
                row.visibility = View.GONE
                presenter.loadSafetyNet(card.query, card.cacheKey)
            } else {
                // invoke returns Unit, so the elvis runs only when the type has no loader, and
                // that row is marked failed.
                loaders[card.type]?.invoke(card.query, position, card.cacheKey) ?: showError(position)
            }
        }
    }

    // The row stays at the feed's position; the backend's newPosition is not used for plain rows.
    override fun showCard(model: CardModel, position: Int, newPosition: Int?) {
        // Ignores a position with no row, such as a result that arrives after a feed with fewer
        // cards.
        val row = cards.getChildAt(position) ?: return
        // With no title, the text moves up into the title and the body is emptied; with a title,
        // both are shown.
        row.findViewById<TextView>(R.id.tv_card_title).text = model.title ?: model.text
        row.findViewById<TextView>(R.id.tv_card_text).apply {
            text = if (model.title == null) null else model.text
            // Resets the color, since an earlier showError may have set the failed color on this
            // row.
            setTextColor(ContextCompat.getColor(context, R.color.card_text))
        }
        // A deeplink with no screen is treated as no link.
        val deeplink = model.deeplink?.takeIf { it.screen != null }
        row.findViewById<TextView>(R.id.tv_card_link).apply {
            text = deeplink?.let { getString(R.string.card_opens, it.screen) }
            visibility = if (deeplink == null) View.GONE else View.VISIBLE
        }
        // Clears any listener left from an earlier showCard for this row.
        if (deeplink == null) row.setOnClickListener(null)
        else row.setOnClickListener { AppNavigator.openDeeplink(this, deeplink) }
    }

    override fun showError(position: Int) {
        val row = cards.getChildAt(position) ?: return
        row.findViewById<TextView>(R.id.tv_card_text).apply {
            // Keeps the row's title and replaces only its body text with the failure note.
            setText(R.string.card_failed)
            setTextColor(ContextCompat.getColor(context, R.color.card_failed))
        }
    }

    /** The retry of a failed card or feed runs the saved request again. */
    override fun retry(bundle: Bundle?, tag: String?) {
        // The presenter uses the bundle and tag saved with the failed call to send it again.
        presenter.retryFailedRequest(bundle, tag)
    }

    private fun addRow(type: String?): View {
        // Inflated with attachToRoot false and added explicitly, so the new row is returned.
        val row = LayoutInflater.from(this).inflate(R.layout.item_dynamic_card, cards, false)
        // The card's type stands in as the title until showCard fills the row; it is null for the
        // starting placeholders.
        row.findViewById<TextView>(R.id.tv_card_title).text = type
        row.findViewById<TextView>(R.id.tv_card_text).setText(R.string.card_loading)
        cards.addView(row)
        return row
    }

    companion object {
        /** The home feed's query: the cards to show, each with its type, query and cache key. */
        const val HOME_QUERY = "query { withAuth { cards { type query cacheKey } } }"
    }
}
