/*
 * Opens the resources screen for one folder. launch packs the folder's name and id, the batch, the
 * co-owner settings, the free-resource flag, a source and tags into the intent, and this activity
 * reads them back. onCreate sets the screen title from the name, and the buildFragment override
 * passes the batch, the settings, the flag and the folder id on to ResourcesFragment.newInstance.
 */
package co.classplus.app.ui.common.freeresources.multilevelFolderDetails

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import batch.resources.ui.ResourcesActivity
import batch.resources.ui.ResourcesFragment
import co.classplus.app.data.model.base.BatchBaseModel
import co.classplus.app.data.model.base.NameId
import co.classplus.app.data.model.batch.list.BatchCoownerSettings

/** A folder's content: the resources screen for that folder of a batch or of free resources. */
class MultilevelFolderDetailsActivity : ResourcesActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra(PARAM_FOLDER_NAME)
    }

    /**
     * A folder id that was never put reaches the fragment as -1, and a missing free-resource flag
     * reaches it as false.
     */
    override fun buildFragment(): ResourcesFragment = ResourcesFragment.newInstance(
        intent.getParcelableExtra(PARAM_BATCH), intent.getParcelableExtra(PARAM_CO_OWNER_SETTINGS),
        intent.getBooleanExtra(PARAM_FREE_RESOURCE, false), intent.getIntExtra(PARAM_FOLDER_ID, -1)
    )

    companion object {
        const val PARAM_FOLDER_NAME = "PARAM_FOLDER_NAME"
        const val PARAM_FOLDER_ID = "PARAM_FOLDER_ID"
        const val PARAM_BATCH = "PARAM_BATCH_DETAILS"
        const val PARAM_CO_OWNER_SETTINGS = "PARAM_CO_OWNER_SETTINGS"
        const val PARAM_SOURCE = "PARAM_SOURCE"
        const val PARAM_TAGS = "PARAM_TAGS"

        // The keys written here are the ones onCreate and buildFragment read back, so renaming a
        // key on one side alone loses that value.
        fun launch(activity: Activity, name: String?, id: Int, batch: BatchBaseModel?, coOwnerSettings: BatchCoownerSettings?, isFreeResource: Boolean, source: String, tags: ArrayList<NameId>?) {
            activity.startActivity(Intent(activity, MultilevelFolderDetailsActivity::class.java)
                .putExtra(PARAM_FOLDER_NAME, name).putExtra(PARAM_FOLDER_ID, id).putExtra(PARAM_BATCH, batch)
                .putExtra(PARAM_CO_OWNER_SETTINGS, coOwnerSettings).putExtra(PARAM_FREE_RESOURCE, isFreeResource)
                .putExtra(PARAM_SOURCE, source).putParcelableArrayListExtra(PARAM_TAGS, tags))
        }
    }
}
