/*
 * Callbacks the overview presenter uses on the screen; each show method receives the result or
 * error of one request after loading is hidden. Both signed payload callbacks may throw
 * JSONException.
 */
package app.course.online.presenter

import app.base.MvpView
import co.classplus.app.data.model.bundlerecommendation.OrderStatusData
import co.classplus.app.data.model.bundlerecommendation.SignedPayloadData
import co.classplus.app.data.model.videostore.overview.CourseCouponsModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel
import org.json.JSONException

interface OnlineOverviewView : MvpView {

    @Throws(JSONException::class)
    fun showSignedPayload(signedPayload: SignedPayloadData)

    /**
     * Called after placeOrder succeeds with non-null data, while showSignedPayload follows
     * fetchSignedPayload.
     */
    @Throws(JSONException::class)
    fun showSignedPayloadForOrder(signedPayload: SignedPayloadData)

    fun showOrderPlaced(orderId: String?, gatewayOrderId: String?)

    fun showSubscribeSuccess()

    fun showOrderStatus(data: OrderStatusData?)

    fun showError(message: String?)

    fun showOverview(overViewModel: GetOverviewModel.OverViewModel?, states: GetOverviewModel.States?)

    fun showCoupons(courseCouponsModel: CourseCouponsModel?)
}
