package edu.school.app.ui.screens.profile.base

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.client.core.inject.component.ActivityComponent
import co.classplus.app.data.model.studentprofile.MetaData
import co.classplus.app.data.model.studentprofile.Tab
import co.classplus.app.ui.base.BaseActivity

/**
 * The base of a profile's tabs: the profile's user and the tab from the arguments, the screen's
 * injector, the hook run once the view exists, and the loader shown while the tab loads.
 */
abstract class ProfileBaseFragment : Fragment() {

    /** The argument keys of the user's meta data and the tab. */
    companion object keys {
        /**
         * The key the meta data is read from in the arguments.
         */
        fun metaDataKey(): String = "PARAM_META_DATA"

        fun tabKey(): String = "PARAM_TAB"
    }

    /**
     * Read from the arguments on each access; null when there are no arguments or no value under
     * the key.
     */
    val metaData: MetaData?
        get() = arguments?.getParcelable(metaDataKey())

    val tab: Tab?
        get() = arguments?.getParcelable(tabKey())

    /**
     * Throws when the fragment is not attached, or when its activity is not a BaseActivity.
     */
    val activityComponent: ActivityComponent
        get() = (requireActivity() as BaseActivity).mActivityComponent

    /** Whether the tab is the one the user sees (a pager of tabs sets the hint). */
    @Suppress("DEPRECATION")
    val isVisibleToUser: Boolean
        get() = userVisibleHint

    /** Set once a load of the tab has ended. */
    var isDataLoaded = false
        private set

    open fun refreshData() {}

    open fun onViewReady(view: View) {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after the framework's own setup, so subclasses set up their views here.
        onViewReady(view)
    }

    /** Shows the screen's loader while the tab loads; hiding it marks the tab loaded. */
    fun showLoader(show: Boolean) {
        // Without a BaseActivity host nothing is shown, and the tab is not marked loaded.
        val host = activity as? BaseActivity ?: return
        if (show) host.showLoading() else {
            host.hideLoading()
            // Set only when the loader hides and never cleared here, so a later show leaves it
            // true.
            isDataLoaded = true
        }
    }

    fun showMessage(message: String?) {
        (activity as? BaseActivity)?.showMessage(message)
    }
}
