package app.ui.recharge

import app.base.MvpView
import co.classplus.app.data.model.liveClasses.LiveStreamResponseModel
import co.classplus.app.data.model.sms.SmsDetailsModel

/**
 * View interface for the Recharge screen.
 */
interface RechargeView : MvpView {
    /**
     * Called when SMS details are fetched successfully.
     * @param smsDetailsData The model containing SMS details.
     */
    fun showSmsDetails(smsDetailsData: SmsDetailsModel.SmsDetailsData)

    /**
     * Called when live stream data is fetched successfully.
     * @param liveStreamResponse The model containing live stream details.
     */
    fun showLiveStream(liveStreamResponse: LiveStreamResponseModel)

    /**
     * Called after a successful live recharge operation.
     */
    fun showLiveRechargeSuccess()

    /**
     * Called after a successful SMS recharge operation.
     */
    fun showSmsRechargeSuccess()
}
