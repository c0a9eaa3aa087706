package app.base

import android.content.Context
import android.os.Bundle

/** What every screen that a presenter drives can do. */
interface MvpView {
    /**
     * The screen's context, for presenters that need resources or system services.
     */
    val context: Context

    fun showLoading()

    fun hideLoading()

    fun showMessage(message: String?)

    fun showToast(message: String?)

    /**
     * Shows a failed call's message and offers to run it again; the retry goes back to the
     * presenter with the bundle and tag it saved.
     */
    fun showRetry(message: String?, bundle: Bundle?, tag: String?)
}
