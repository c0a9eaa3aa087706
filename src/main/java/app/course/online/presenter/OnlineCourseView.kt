/*
 * The callbacks that OnlineCourseActivity implements for its presenter cover payment progress,
 * errors and dialogs, the results of admin actions, the steps of the purchase chain, and the
 * survey. The activity's versions touch views, so they must be called on the main thread.
 */
package app.course.online.presenter

import app.base.MvpView
import co.classplus.app.data.model.batch.settings.BatchTabsOrderSettings
import co.classplus.app.data.model.bundlerecommendation.OrderStatusData
import co.classplus.app.data.model.bundlerecommendation.SignedPayloadData

/** The course screen as OnlineCoursePresenter drives it: admin actions, purchase and survey. */
interface OnlineCourseView : MvpView {
    fun showPaymentLoading()
    fun hidePaymentLoading()
    fun showError(message: String?)
    fun showDialog(message: String?, buttonText: String)
    fun onActionComplete()
    fun setOpenModal(isOpenModal: Boolean)
    fun showSignedPayload(payload: SignedPayloadData)
    fun showCheckoutPayload(payload: SignedPayloadData)
    fun showBatchTabsOrder(settings: BatchTabsOrderSettings)
    fun showBatchTabs(settings: BatchTabsOrderSettings)
    fun onOrderCreated(orderId: String?, gatewayOrderId: String?)
    fun showOrderStatus(data: OrderStatusData?)
    fun setActiveInstallmentStatus(isUpdated: Boolean)
    fun onSubscribeSuccess()
    fun onCourseDeleted()
    fun showSurvey(surveyHash: String?)
}
