/*
 * Fetches landing screen data with the stored access token and passes it to an attached
 * LandingScreenView. It subscribes on Schedulers.io and observes on the Android main thread
 * directly, not through the injected provider. Every callback returns early once the view is
 * detached.
 */
package app.notify.landing

import android.os.Bundle
import app.data.DataManager
import app.util.rx.SchedulerProvider
import co.classplus.app.data.model.notifications.landing.LandingScreenBaseResponseModel
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BasePresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class LandingScreenPresenterImpl<V : LandingScreenView> @Inject constructor(
    dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), LandingScreenPresenter<V> {

    override fun loadLandingScreen() {
        // Loading is shown only while a view is attached, so a call made before attaching just
        // starts the request.
        if (isViewAttached) mvpView.showLoading()
        compositeDisposable.add(dataManager.getLandingScreenData(dataManager.getAccessToken())
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ response: LandingScreenBaseResponseModel ->
                if (!isViewAttached) return@subscribe
                // When data is null, loading is hidden and nothing is shown.
                if (response.data != null) {
                    mvpView.showLandingScreen(response.data)
                }
                mvpView.hideLoading()
            }, { error: Throwable ->
                if (!isViewAttached) return@subscribe
                mvpView.hideLoading()
                val retrofitException = error as? RetrofitException
                // A 406 only hides the loading. Other failures, including non-Retrofit ones passed
                // as null, go to handleError with an empty bundle.
                if (retrofitException != null && retrofitException.getCode() == 406) {
                    // a 406 response is ignored
                } else {
                    val bundle = Bundle()
                    handleError(retrofitException, bundle, "API_GET_NOTIFICATION_DATA")
                }
            }))
    }

    override fun onApiResponse(bundle: Bundle?, tag: String?) {
        // Fetches again on the same tag string given to handleError. The bundle is not read.
        if (tag == "API_GET_NOTIFICATION_DATA") loadLandingScreen()
    }
}
