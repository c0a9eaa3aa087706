/*
 * Hosts the resources list. Opened with a batch id, it fetches that batch first and shows the
 * fragment only after the fetch succeeds, retrying through the error handler's tag. Opened without
 * one, it shows the fragment at once. The fragment then calls back for edit rights, filter state
 * and refreshes.
 */
package batch.resources.ui

import android.os.Bundle
import app.data.DataManager
import app.util.rx.SchedulerProvider
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BaseActivity
import co.classplus.app.utils.AppConstants
import co.lynde.ukfcw.R
import io.reactivex.disposables.Disposable
import javax.inject.Inject

/**
 * Shows ResourcesFragment for free resources (PARAM_FREE_RESOURCE) or for a batch (PARAM_BATCH_ID),
 * whose details it loads first; a tutor may edit. It starts the fragment's loads when asked to refresh.
 */
open class ResourcesActivity : BaseActivity(), ResourcesFragment.ResourcesListener {
    @Inject
    lateinit var dataManager: DataManager
    @Inject
    lateinit var schedulerProvider: SchedulerProvider
    private var batchCall: Disposable? = null
    /**
     * Set only by show, so on a batch screen it stays uninitialized until the batch arrives.
     * refreshData before then throws.
     */
    lateinit var fragment: ResourcesFragment
    var isFilterApplied = false
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivityComponent.inject(this)
        setContentView(R.layout.activity_resources)
        // hasExtra decides the path, so any batch id value, even -1, goes through the fetch.
        if (intent.hasExtra(PARAM_BATCH_ID)) loadBatch() else show(buildFragment())
    }

    override fun onDestroy() {
        batchCall?.dispose()
        super.onDestroy()
    }

    private fun show(built: ResourcesFragment) {
        fragment = built
        // commitNow attaches the fragment synchronously, so it is in place as soon as show
        // returns.
        supportFragmentManager.beginTransaction().replace(R.id.resourcesContainer, fragment).commitNow()
    }

    /** The batch is loaded by the id the screen was opened with and handed to the fragment. */
    private fun loadBatch() {
        // Kept so onDestroy can dispose it, which stops a late result from reaching show.
        batchCall = dataManager.getBatchDetails(dataManager.authToken, intent.getIntExtra(PARAM_BATCH_ID, -1))
            .subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui())
            .subscribe({ show(ResourcesFragment.newInstance(it, null, false, -1)) }, { handleError(RetrofitException.from(it), null, API_BATCH_DETAILS) })
    }

    /**
     * Only the batch fetch's tag is retried here; other tags go to the base class.
     */
    override fun retry(bundle: Bundle?, tag: String?) = if (tag == API_BATCH_DETAILS) loadBatch() else super.retry(bundle, tag)

    open fun buildFragment(): ResourcesFragment =
        ResourcesFragment.newInstance(null, null, intent.getBooleanExtra(PARAM_FREE_RESOURCE, false), intent.getIntExtra(PARAM_BATCH_ID, -1))

    override fun canEditBatch(): Boolean = dataManager.userType == AppConstants.ROLE_TYPE.TUTOR.value

    override fun setFilterApplied(isFilterApplied: Boolean) {
        this.isFilterApplied = isFilterApplied
    }

    override fun refreshData() {
        fragment.loadData()
    }

    companion object {
        const val PARAM_FREE_RESOURCE = "PARAM_FREE_RESOURCE"
        const val PARAM_BATCH_ID = "PARAM_BATCH_ID"
        private const val API_BATCH_DETAILS = "API_BATCH_DETAILS"
    }
}
