/*
 * Drives the recharge screen: it fetches live stream and SMS details and submits live or SMS
 * recharges. Each call shows loading on the view, runs the DataManager request on the io scheduler
 * and delivers the result on the ui scheduler. Every subscription goes into the shared
 * compositeDisposable, and results reach the view only while it is attached. Failures go to
 * handleApiError tagged with an API name, and recharge failures also carry their arguments in a
 * Bundle so retryFailedApi can replay the same call under that tag.
 */
package app.ui.recharge

import android.os.Bundle
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BasePresenter
import com.google.gson.JsonObject
import app.data.DataManager
import app.util.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

// Presenter implementation
class RechargePresenter<V : RechargeView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable),
    RechargeMvpPresenter<V>{

    /**
     * Sends the body built by buildLiveRechargeRequest with the stored access token. The response
     * value is ignored; success only hides loading and shows the live success state.
     */
    override fun rechargeLive(paymentId: String, totalAmount: Long, credits: Long) {
        mvpView.showLoading()
        compositeDisposable.add(
            dataManager.rechargeLiveRequest(
                dataManager.accessToken,
                buildLiveRechargeRequest(paymentId, totalAmount, credits)
            )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ _ ->
                    if (isViewAttached) {
                        mvpView.hideLoading()
                        mvpView.showLiveRechargeSuccess()
                    }
                }, { throwable ->
                    if (isViewAttached) {
                        mvpView.hideLoading()
                        // Packs the original arguments under the companion keys so retryFailedApi
                        // can read them back and repeat this exact recharge.
                        val params = Bundle().apply {
                            putString(PARAM_PAYMENT_ID, paymentId)
                            putLong(PARAM_AMOUNT, totalAmount)
                            putLong(PARAM_SMS_UNITS, credits)
                        }
                        // After the safe cast, any throwable that is not a RetrofitException is
                        // passed on as null.
                        handleApiError(
                            throwable as? RetrofitException,
                            params,
                            API_RECHARGE_LIVE
                        )

                    }
                })
        )
    }

    /**
     * Same flow as rechargeLive, but it goes through rechargeSmsRequest with the SMS body and is
     * tagged API_RECHARGE_SMS on failure.
     */
    override fun rechargeSms(paymentId: String, totalAmount: Long, credits: Long) {
        mvpView.showLoading()
        compositeDisposable.add(
            dataManager.rechargeSmsRequest(
                dataManager.accessToken,
                buildSmsRechargeRequest(paymentId, totalAmount, credits)
            )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ _ ->
                    if (isViewAttached) {
                        mvpView.hideLoading()
                        mvpView.showSmsRechargeSuccess()
                    }
                }, { throwable ->
                    if (isViewAttached) {
                        mvpView.hideLoading()
                        val params = Bundle().apply {
                            putString(PARAM_PAYMENT_ID, paymentId)
                            putLong(PARAM_AMOUNT, totalAmount)
                            putLong(PARAM_SMS_UNITS, credits)
                        }
                        handleApiError(
                            throwable as? RetrofitException,
                            params,
                            API_RECHARGE_SMS
                        )
                    }
                })
        )
    }

    override fun fetchLiveData() {
        mvpView.showLoading()
        compositeDisposable.add(
            dataManager.fetchLiveStreamData(
                dataManager.accessToken
            )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ model ->
                    if (isViewAttached) {
                        mvpView.hideLoading()
                        mvpView.showLiveStream(model)
                    }
                }, { throwable ->
                    if (isViewAttached) {
                        mvpView.hideLoading()
                        // No Bundle is passed because retrying this fetch needs no arguments.
                        handleApiError(
                            throwable as? RetrofitException,
                            null,
                            API_GET_LIVE_DATA
                        )
                    }
                })
        )
    }

    override fun fetchSmsData() {
        mvpView.showLoading()
        compositeDisposable.add(
            dataManager.fetchSmsDetails(
                dataManager.accessToken
            )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ model ->
                    if (isViewAttached) {
                        mvpView.hideLoading()
                        // Only the nested smsDetailsData of the response reaches the view.
                        mvpView.showSmsDetails(model.smsDetailsData)
                    }
                }, { throwable ->
                    if (isViewAttached) {
                        mvpView.hideLoading()
                        handleApiError(
                            throwable as? RetrofitException,
                            null,
                            API_GET_SMS_DATA
                        )
                    }
                })
        )
    }

    /**
     * Dispatches on the tags this class passes to handleApiError, and any other name does nothing.
     * Recharge retries need the Bundle built in the error path: a null Bundle or a missing payment
     * id throws, and a missing amount or units key reads as 0 through Bundle.getLong.
     */
    override fun retryFailedApi(params: Bundle?, apiName: String?) {
        when (apiName) {
            API_GET_LIVE_DATA -> fetchLiveData()
            API_GET_SMS_DATA -> fetchSmsData()
            API_RECHARGE_LIVE -> rechargeLive(
                params!!.getString(PARAM_PAYMENT_ID)!!,
                params.getLong(PARAM_AMOUNT),
                params.getLong(PARAM_SMS_UNITS)
            )
            API_RECHARGE_SMS -> rechargeSms(
                params!!.getString(PARAM_PAYMENT_ID)!!,
                params.getLong(PARAM_AMOUNT),
                params.getLong(PARAM_SMS_UNITS)
            )
        }
    }

    // Helper to build the recharge request body for live services
    fun buildLiveRechargeRequest(
        paymentId: String,
        totalAmount: Long,
        credits: Long,
    ): JsonObject {
        // With paymentId "p1", totalAmount 500 and credits 10, the result is
        // {"paymentId":"p1","totalAmount":500,"credits":10}.
        return JsonObject().apply {
            addProperty("paymentId", paymentId)
            addProperty("totalAmount", totalAmount)
            addProperty("credits", credits)
        }
    }

    // Helper to build the recharge request body for SMS
    fun buildSmsRechargeRequest(
        paymentId: String,
        totalAmount: Long,
        credits: Long,
    ): JsonObject {
        return JsonObject().apply {
            addProperty("paymentId", paymentId)
            addProperty("totalAmount", totalAmount)
            // Unlike the live body, credits go under the rechargedSMS key, so the same arguments
            // ("p1", 500, 10) give {"paymentId":"p1","totalAmount":500,"rechargedSMS":10}.
            addProperty("rechargedSMS", credits)
        }
    }

    /**
     * The PARAM_ keys are written in the error handlers and read in retryFailedApi. The API_ names
     * both tag failures and select the retry branch, so each pair has to stay in step.
     */
    companion object {
        private const val PARAM_PAYMENT_ID = "PARAM_PAYMENT_ID"
        private const val PARAM_AMOUNT = "PARAM_AMOUNT"
        private const val PARAM_SMS_UNITS = "PARAM_SMS_UNITS"
        private const val API_RECHARGE_LIVE = "API_RECHARGE_LIVE"
        private const val API_RECHARGE_SMS = "API_RECHARGE_SMS"
        private const val API_GET_LIVE_DATA = "API_GET_LIVE_DATA"
        private const val API_GET_SMS_DATA = "API_GET_SMS_DATA"
    }
}
