package co.classplus.app.data.model.grow.videos

import co.classplus.app.data.model.grow.common.MarketingFilterTag
import co.classplus.app.data.model.videostore.course.Label

/** The video template screen's filters: its categories and the "My videos" emblem. */
class VideoCollateralFiltersResponse(val videoFilters: VideoFilters?) {
    /** The categories, the emblem and how many videos the user has made. */
    class VideoFilters(
        val emblem: Label?,
        val userVideoCount: Int?,
        val templateCategories: ArrayList<MarketingFilterTag>?
    )
}
