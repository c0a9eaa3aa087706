/*
 * Loads notification recipients and template forms for an attached TemplateView. Each load shows
 * loading and runs its request on the provider's io scheduler. It then hands the result or error,
 * on the ui scheduler, to a private callback, and keeps the subscription in the shared
 * CompositeDisposable. Success callbacks hide loading and pass the data to the view. Error
 * callbacks cast the error to RetrofitException, which gives null for other errors, and forward it
 * to handleError under a tag for each request.
 */
package app.notify.template

import android.os.Bundle
import app.data.DataManager
import app.util.rx.SchedulerProvider
import co.classplus.app.data.model.grow.videos.GrowVideoTemplateFormModel
import co.classplus.app.data.model.notifications.NotificationRecipientsModel
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BasePresenter
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class TemplatePresenterImpl<V : TemplateView> @Inject constructor(
    dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), TemplatePresenter<V> {

    override fun loadRecipients(type: String) {
        mvpView.showLoading()
        compositeDisposable.add(dataManager.getNotificationRecipients(dataManager.getAccessToken(), type)
            .subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui()).subscribe({ result: NotificationRecipientsModel -> onRecipientsLoaded(type, result) }, { error: Throwable ->
                onRecipientsError(
                    error
                )
            }))
    }

    override fun loadTemplateForm(templateId: String, subType: String?, videoMethod: String?) {
        mvpView.showLoading()
        compositeDisposable.add(dataManager.getEditTemplateForm(dataManager.getAccessToken(), templateId, subType, videoMethod)
            .subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui()).subscribe({ response -> onTemplateFormLoaded(response) }, { error: Throwable? ->
                onTemplateFormError(
                    error
                )
            }))
    }

    private fun onRecipientsLoaded(type: String, response: NotificationRecipientsModel) {
        if (!isViewAttached) return
        mvpView.hideLoading()
        // The type given to loadRecipients is passed through, so the view knows which request this
        // list answers.
        mvpView.showRecipients(response, type)
    }

    private fun onRecipientsError(error: Throwable?) {
        if (!isViewAttached) return
        mvpView.hideLoading()
        // No bundle is passed here, unlike the template form error path.
        handleError(error as? RetrofitException, null, "API_GET_RECIPIENTS_DETAILS")
    }

    private fun onTemplateFormLoaded(response: GrowVideoTemplateFormModel) {
        if (!isViewAttached) return
        mvpView.hideLoading()
        // Only the nested videoTemplateFormModel reaches the view, not the whole response.
        mvpView.showTemplateForm(response.videoTemplateFormModel)
    }

    private fun onTemplateFormError(error: Throwable?) {
        // Unlike the other callbacks, this one calls handleError even after the view is detached.
        // Only hiding the loading depends on the view being attached.
        if (isViewAttached) mvpView.hideLoading()
        val bundle = Bundle()
        val retrofitException: RetrofitException? = error as? RetrofitException
        handleError(retrofitException, bundle, "API_GET_EDIT_TEMPLATE_FORM")
    }
}
