package batch.resources.ui

import android.os.Bundle
import app.data.DataManager
import co.classplus.app.ui.base.BaseActivity
import co.classplus.app.utils.AppConstants
import co.lynde.ukfcw.R
import javax.inject.Inject

/**
 * Shows ResourcesFragment for free resources (PARAM_FREE_RESOURCE) or for a batch (PARAM_BATCH_ID);
 * a tutor may edit. It starts the fragment's loads when asked to refresh.
 */
open class ResourcesActivity : BaseActivity(), ResourcesFragment.ResourcesListener {
    @Inject
    lateinit var dataManager: DataManager
    lateinit var fragment: ResourcesFragment
    var isFilterApplied = false
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivityComponent.inject(this)
        setContentView(R.layout.activity_resources)
        fragment = buildFragment()
        supportFragmentManager.beginTransaction().replace(R.id.resourcesContainer, fragment).commitNow()
    }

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
    }
}
