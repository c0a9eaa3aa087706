package app.base

import android.os.Bundle
import androidx.lifecycle.ViewModel
import co.classplus.app.data.network.retrofit.RetrofitException

/** The screen behind a view model: it shows the view model's failures and runs its retries. */
interface BaseView {
    fun attachViewModel(viewModel: ViewModel)

    fun attachView(view: AttachmentView)

    /**
     * The error may be null; the bundle and tag are those the failed call saved.
     */
    fun handleError(error: RetrofitException?, bundle: Bundle?, tag: String?)

    fun restoreState(bundle: Bundle?, tag: String?)
}
