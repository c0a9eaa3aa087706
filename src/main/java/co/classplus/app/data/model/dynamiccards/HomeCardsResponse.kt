package co.classplus.app.data.model.dynamiccards

/** The home feed: `data.withAuth.cards` lists the cards to show, in order. */
class HomeCardsResponse(val data: Data?) {
    /**
     * Each level may be null, so reaching the cards means checking data, then withAuth, then
     * cards.
     */
    class Data(val withAuth: WithAuth?)

    class WithAuth(val cards: List<HomeCard>?)
}

/** One card of the home feed: its type (an AppConstants.DynamicCards type) and how to load it. */
class HomeCard(val type: String?, val query: String?, val cacheKey: String?)
