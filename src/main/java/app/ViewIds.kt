package app

import co.lynde.ukfcw.R

/** The ids of views that screens find by id rather than through a binding. */
object ViewIds {
    @JvmField val swipeRefreshLayout = R.id.swipeRefreshLayout
    @JvmField val tvMainHeading = R.id.tvMainHeading
    @JvmField val tvSubHeading = R.id.tvSubHeading
    @JvmField val clMyVideos = R.id.clMyVideos
    @JvmField val ivMyVideoLogo = R.id.ivMyVideoLogo
}
