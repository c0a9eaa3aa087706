package app.base

import android.os.Bundle
import co.classplus.app.data.network.retrofit.RetrofitException

/** A view model that hands its failures to its screen and runs a saved call again on retry. */
interface BaseViewModel {
    /**
     * Here the error is never null and a retry tag is required.
     */
    fun handleError(error: RetrofitException, retryBundle: Bundle?, retryAction: String)

    fun restoreState(bundle: Bundle?, action: String?)
}
