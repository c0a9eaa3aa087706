package app.ui.recharge

import app.base.MvpPresenter
import app.base.MvpView

/**
 * Presenter interface for the Recharge screen.
 * Contains method stubs for operations like recharge and data fetching.
 */
interface RechargeMvpPresenter<V : MvpView> : MvpPresenter<V> {
    /**
     * totalAmount and credits are whole numbers; the same values are resent unchanged on retry.
     */
    fun rechargeLive(paymentId: String, totalAmount: Long, credits: Long)
    fun rechargeSms(paymentId: String, totalAmount: Long, credits: Long)
    fun fetchLiveData()
    fun fetchSmsData()
}
