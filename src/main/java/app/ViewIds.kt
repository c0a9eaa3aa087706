package app

import co.lynde.ukfcw.R

/** Ids of views that code finds by id, under the names it uses. */
object ViewIds {
    val tvOptionTitle = R.id.tvOptionTitle
    val ivOptionIcon = R.id.ivOptionIcon
    @JvmField val swipeRefreshLayout = R.id.swipeRefreshLayout
    @JvmField val tvMainHeading = R.id.tvMainHeading
    @JvmField val tvSubHeading = R.id.tvSubHeading
    @JvmField val clMyVideos = R.id.clMyVideos
    @JvmField val ivMyVideoLogo = R.id.ivMyVideoLogo
}
