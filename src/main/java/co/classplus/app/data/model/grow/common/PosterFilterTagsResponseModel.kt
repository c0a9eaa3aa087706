package co.classplus.app.data.model.grow.common

/** The poster tags the backend offers. */
class PosterFilterTagsResponseModel(val marketingFilterTags: ArrayList<MarketingFilterTag>?)
