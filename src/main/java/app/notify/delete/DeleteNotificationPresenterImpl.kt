/*
 * Sends a delete request for one notification and reports the result to an attached
 * DeleteNotificationView. The request runs on the provider's io scheduler and its result arrives
 * on the ui scheduler. The subscription is kept in the shared CompositeDisposable. A 406 error
 * becomes showNotificationMissing. Other errors go to handleError with a bundle that holds the id
 * under a tag, and onApiResponse runs the delete again when it receives that same tag.
 */
package app.notify.delete

import android.os.Bundle
import app.data.DataManager
import app.util.rx.SchedulerProvider
import co.classplus.app.data.model.base.BaseResponseModel
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BasePresenter
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class DeleteNotificationPresenterImpl<V : DeleteNotificationView> @Inject constructor(
    dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), DeleteNotificationPresenter<V> {

    override fun deleteNotification(notificationId: Int) {
        mvpView.showLoading()
        compositeDisposable.add(dataManager.deleteNotification(dataManager.getAccessToken(), notificationId)
            .subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui()).subscribe({ response: BaseResponseModel ->
                if (!isViewAttached) return@subscribe
                mvpView.hideLoading()
                mvpView.onNotificationDeleted()
            }, { error: Throwable ->
                if (!isViewAttached) return@subscribe
                mvpView.hideLoading()
                // Any error that is not a RetrofitException becomes null here and still reaches
                // handleError below.
                val retrofitException = error as? RetrofitException
                if (retrofitException != null && retrofitException.getCode() == 406) {
                    mvpView.showNotificationMissing()
                } else {
                    val bundle = Bundle()
                    bundle.putInt(PARAM_NOTIFICATION_ID, notificationId)
                    handleError(retrofitException, bundle, API_DELETE_NOTIFICATION)
                }
            }))
    }

    override fun onApiResponse(data: Bundle?, apiTag: String?) {
        if (apiTag == API_DELETE_NOTIFICATION) {
            // The id is read back from the bundle built in the error branch: for example, id 42
            // stored under PARAM_NOTIFICATION_ID starts a fresh delete of 42.
            val notificationId = data!!.getInt(PARAM_NOTIFICATION_ID)
            deleteNotification(notificationId)
        }
    }

    companion object {
        const val API_DELETE_NOTIFICATION = "API_DELETE_NOTIFICATION"
        const val PARAM_NOTIFICATION_ID = "PARAM_NOTIFICATION_ID"
    }
}
