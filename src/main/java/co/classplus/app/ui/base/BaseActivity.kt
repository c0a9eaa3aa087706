package co.classplus.app.ui.base

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import app.base.AttachmentView
import app.base.BaseView
import app.base.BaseViewModel
import app.base.MvpView
import app.client.core.inject.component.ActivityComponent
import app.client.core.inject.module.ActivityModule
import app.util.DrawableHelper
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.network.retrofit.RetrofitException
import co.lynde.ukfcw.R

/**
 * The base of the app's screens: it builds the screen's injector, shows loading, messages and
 * failures, and runs a failed call again when the user asks for the retry.
 */
open class BaseActivity : AppCompatActivity(), MvpView, BaseView {
    lateinit var mActivityComponent: ActivityComponent
    private var progressDialog: ProgressDialog? = null
    private var attachedViewModel: ViewModel? = null
    private var attachedView: AttachmentView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The injector is built before super.onCreate, so fragments restored during that call can
        // already inject from mActivityComponent.
        mActivityComponent = (application as ClassplusApplication).component.activityComponent(ActivityModule(this))
        super.onCreate(savedInstanceState)
    }

    override val context: Context
        get() = this

    override fun showLoading() {
        // Any dialog already up is dismissed first, so repeated calls never stack dialogs.
        hideLoading()
        progressDialog = DrawableHelper.showProgressDialog(this)
    }

    override fun hideLoading() {
        // Only a showing dialog is dismissed, but the reference is dropped either way.
        progressDialog?.takeIf { it.isShowing }?.dismiss()
        progressDialog = null
    }

    fun isLoading(): Boolean = progressDialog?.isShowing == true

    override fun showMessage(message: String?) {
        // A null message falls back to the generic failure text.
        Toast.makeText(this, message ?: getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
    }

    override fun showToast(message: String?) {
        showMessage(message)
    }

    override fun showRetry(message: String?, bundle: Bundle?, tag: String?) {
        // The button's listener holds the bundle and tag until the user taps retry.
        AlertDialog.Builder(this)
            .setMessage(message ?: getString(R.string.something_went_wrong))
            .setPositiveButton(R.string.retry) { _, _ -> retry(bundle, tag) }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /** Runs a failed call again: a screen with a presenter hands it on to the presenter's onRetry. */
    open fun retry(bundle: Bundle?, tag: String?) {
        (attachedViewModel as? BaseViewModel)?.restoreState(bundle, tag)
        // The view model gets the retry even with a null bundle or tag; the view gets it only when
        // both are present. An attached view is preferred over a view model that is itself an
        // AttachmentView.
        val view = attachedView ?: attachedViewModel as? AttachmentView
        if (view != null && bundle != null && tag != null) view.restoreState(bundle, tag)
    }

    override fun attachViewModel(viewModel: ViewModel) {
        attachedViewModel = viewModel
    }

    override fun attachView(view: AttachmentView) {
        attachedView = view
    }

    override fun handleError(error: RetrofitException?, bundle: Bundle?, tag: String?) {
        // A null error still offers the retry, with the generic message.
        showRetry(error?.errorMessage, bundle, tag)
    }

    /** Called back by a view model that restores its own state; screens may react to it. */
    override fun restoreState(bundle: Bundle?, tag: String?) {
    }
}
