package co.classplus.app.utils

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import timber.log.Timber

/** Values the app and the backend agree on. */
object AppConstants {

    /** A yes/no flag as the backend and the preferences store it. */
    enum class STATUS(val value: Int) {
        /**
         * The backend and the preferences store these numbers, so send value and keep it as it is.
         */
        NO(0),
        YES(1)
    }

    /** How the user is signed in. */
    enum class LoggedInMode(val type: Int) {
        /**
         * Only the logged-out mode is defined here, stored as type 0.
         */
        MODE_LOGGED_OUT(0)
    }

    /** The user's role, as the preferences keep it in the current user type. */
    enum class ROLE_TYPE(val value: Int) {
        /**
         * These values are stored as the current user type, so renumbering them misreads saved
         * users.
         */
        STUDENT(1),
        TUTOR(2),
        PARENT(3),
        GUEST(4)
    }

    /**
     * The kinds of home-feed card: `type` is the card's type in the feed and the tag its failed
     * load is retried under.
     */
    enum class DynamicCards(val type: String) {
        /**
         * type must match the feed's string exactly, spelling included, or the card is not
         * recognised.
         */
        ACTION_CAROUSEL("ACTION_CAROUSEL"),
        BANNER_CAROUSEL("BANNER_CAROUSEL"),
        CAROUSEL_CARDS_WITH_TEXT_1("CAROUSEL_CARDS_WITH_TEXT_1"),
        CAROUSEL_CARDS_WITH_TEXT_3("CAROUSEL_CARDS_WITH_TEXT_3"),
        CAROUSEL_EVENTS("CAROUSEL_EVENTS"),
        CONTINUE("CONTINUE"),
        COURSE_IMAGE_CAROUSEL_DESCRIPTION_TAG("COURSE_IMAGE_CAROUSEL_DESCRIPTION_TAG"),
        COURSE_IMAGE_CAROUSEL_NEW("COURSE_IMAGE_CAROUSEL_NEW"),
        COURSE_LISTING_FILTER_SORT_1("COURSE_LISTING_FILTER_SORT_1"),
        EMPTY_RESOURCE("EMPTY_RESOURCE"),
        EZ_CREDIT("EZ_CREDIT"),
        FEEDBACK_CONTENT_RATING("FEEDBACK_CONTENT_RATING"),
        FEEDBACK_STAR("FEEDBACK_STAR"),
        FIXED("FIXED"),
        FOCUS_CONTENT("FOCUS_CONTENT"),
        GAMES_LISTING("GAMES_LISTING"),
        INFO_1("INFO_1"),
        JW_INLINE_LIST("JW_INLINE_LIST"),
        LISTING_VIDEOS("LISTING_VIDEOS"),
        LISTING_WITHOUT_FILTER_SORT("LISTING_WITHOUT_FILTER_SORT"),
        LIVE("LIVE"),
        ONBOARDING_PROGESS("ONBOARDING_PROGESS"),
        PAYMENT_CAROUSEL_CARDS("PAYMENT_CAROUSEL_CARDS"),
        PURCHASE_COURSE_DESIGN_CARD("PURCHASE_COURSE_DESIGN_CARD"),
        SHARE("SHARE"),
        SHARE_APP_NEW("SHARE_APP_NEW"),
        SIMPLE_CTA_HEADING("SIMPLE_CTA_HEADING"),
        STAGGERED_TEXT("STAGGERED_TEXT"),
        STATS("STATS"),
        STATS_TILES_CARD("STATS_TILES_CARD"),
        TEXT_LIST("TEXT_LIST"),
        UPCOMING_LIVE_CLASSES("UPCOMING_LIVE_CLASSES"),
        WEB_VIEW("WEB_VIEW"),
        SAFETY_NET("SAFETY_NET")
    }

    /** The kinds of content a course or a folder holds. */
    enum class ONLINE_CONTENT_TYPE(val value: Int) {
        /**
         * These values are the backend's codes, not positions in this enum.
         */
        VIDEO(2),
        ATTACHMENT(3)
    }

    /** How a list of resources is sorted, as the backend's sortBy takes it. */
    enum class SORT_TYPE(val value: Int) {
        /**
         * Sent as sortBy, so the backend fixes these numbers.
         */
        CREATED_AT(1),
        NAME(2),
        TITLE(3)
    }

    /** Writes an app event to the log. */
    fun logEvent(event: String) {
        // Logged through Timber at error level; nothing goes to analytics.
        Timber.e(event)
    }

    /** Logs an app event to analytics. */
    fun logAnalyticsEvent(context: Context?, event: String) {
        // A null context logs nothing. Events carry only their name, with an empty parameter
        // bundle.
        if (context != null) FirebaseAnalytics.getInstance(context).logEvent(event, Bundle())
    }
}
