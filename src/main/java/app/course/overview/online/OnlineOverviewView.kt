/*
 * Callbacks the presenter uses to send loading results, errors and purchase outcomes to the online
 * course overview screen, on top of the base MvpView.
 */
package app.course.overview.online

import app.base.MvpView
import co.classplus.app.data.model.bundlerecommendation.BaseBundleModel
import co.classplus.app.data.model.videostore.overview.CourseCouponsModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel

interface OnlineOverviewView : MvpView {

    fun showSubscribeSuccess()
    fun showEmptyState()
    fun showOverviewStates(states: GetOverviewModel.States)
    fun showBundle(bundleModel: BaseBundleModel)
    fun showCoupons(couponsModel: CourseCouponsModel?)
    fun showPurchaseSuccess(orderId: String?, status: String)
    fun showError(message: String?)
}
