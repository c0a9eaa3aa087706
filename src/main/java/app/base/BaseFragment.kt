/*
 * Gives each fragment the injector of its host screen, runs two view hooks once the view exists,
 * and sends loading indicators and messages to the host when it is a BaseActivity. A single
 * dataLoading flag backs isIdle, isRefreshing and isDataLoading. Subclasses set it with
 * setDataLoading, hideLoading clears it, and showLoading leaves it as it is. Injection needs an
 * attached activity, because the component is read from that activity on each call.
 */
package app.base

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.client.core.inject.component.ActivityComponent
import co.classplus.app.ui.base.BaseActivity
import rebus.permissionutils.PermissionEnum
import javax.inject.Inject

/**
 * The base of the app's fragments: their injector, their view model factory, the view hooks run
 * once the view exists, and loading, messages and failures shown through the host screen.
 */
abstract class BaseFragment : Fragment() {
    @Inject
    lateinit var vmFactory: ViewModelFactory
    private var dataLoading = false

    /**
     * Casts without a check, so it throws when the fragment is detached or hosted by any other
     * kind of activity; getBaseActivity is the form that returns null instead.
     */
    fun getFragmentComponent(): ActivityComponent = (requireActivity() as BaseActivity).mActivityComponent

    val component: ActivityComponent
        get() = getFragmentComponent()

    fun getBaseActivity(): BaseActivity? = activity as? BaseActivity

    /**
     * setupViews runs before initViews, so a subclass can find its views in the first hook and
     * fill them in the second.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews(view)
        initViews(view)
    }

    open fun setupViews(view: View) {}

    open fun initViews(view: View) {}

    open fun loadData() {}

    open fun showLoading() {
        getBaseActivity()?.showLoading()
    }

    /**
     * Clears the flag even when no BaseActivity hosts the fragment, so isIdle turns true again in
     * either case.
     */
    open fun hideLoading() {
        dataLoading = false
        getBaseActivity()?.hideLoading()
    }

    open fun showProgress() = showLoading()

    open fun hideProgress() = hideLoading()

    open fun isIdle(): Boolean = !dataLoading

    open fun isRefreshing(): Boolean = dataLoading

    fun setDataLoading(loading: Boolean) {
        dataLoading = loading
    }

    fun isDataLoading(): Boolean = dataLoading

    fun onError(message: String?) {
        getBaseActivity()?.showMessage(message)
    }

    fun showToast(resId: Int) {
        Toast.makeText(requireContext(), resId, Toast.LENGTH_SHORT).show()
    }

    fun showMessage(message: String?) {
        getBaseActivity()?.showMessage(message)
    }

    fun showSuccessMessage(message: String) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

    open fun onPermissionResult(requestCode: Int, isGranted: Boolean) {}

    open fun checkPermissions(vararg permissions: String?): Array<PermissionEnum> = arrayOf()
}
