package co.classplus.app.data.model.videostore.overview.live

import com.google.gson.annotations.SerializedName

/** A page of a course's upcoming live classes. */
class UpcomingListResponseModel(@SerializedName("data") val upcomingDataModel: UpcomingData? = null) {
    /** The page's list. */
    class UpcomingData(@SerializedName("list") val upcomingLiveModelList: List<UpcomingLiveModel>? = null)

    /** An upcoming live class by its session id and title. */
    class UpcomingLiveModel(val id: Int = 0, val title: String? = null)
}
