package co.classplus.app.data.model.antmedia.models.getExistingSession

import co.classplus.app.data.model.base.BaseResponseModel

/** A live session the backend already holds. */
class GetExistingSessionResponseModel(val existingData: ExistingData = ExistingData()) : BaseResponseModel() {
    /** Its title, stream key and the screen's animation and local-log flags (1 is on). */
    class ExistingData(
        val title: String = "",
        val streamKey: String? = null,
        val isTextAnimationEnabled: Int = 0,
        val isLogoAnimationEnabled: Int = 0,
        val isLocalLogEnabled: Int = 0
    )
}
