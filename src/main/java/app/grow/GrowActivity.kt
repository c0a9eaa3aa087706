/*
 * Shows one layout that holds two fragment containers. On first creation it fills them with the
 * posters fragment and the video templates fragment, each built from an extra of the launching
 * intent.
 */
package app.grow

import android.os.Bundle
import app.grow.videos.templates.PostersFragment
import app.grow.videos.templates.VideoTemplatesFragment
import co.classplus.app.ui.base.BaseActivity
import co.lynde.ukfcw.R

/** The grow screen: the marketing posters above the video templates, each opened on its extra's category. */
class GrowActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_grow)
        // After the activity is recreated, the fragment manager restores the fragments it already
        // had, so adding them again is done only when there is no saved state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.postersContainer, PostersFragment.newInstance(intent.getIntExtra(PARAM_POSTER_CATEGORY_ID, -1)))
                .replace(R.id.templatesContainer, VideoTemplatesFragment.newInstance(intent.getStringExtra(PARAM_TEMPLATE_CATEGORY)))
                .commitNow()
        }
    }

    companion object {
        const val PARAM_POSTER_CATEGORY_ID = "PARAM_POSTER_CATEGORY_ID"
        const val PARAM_TEMPLATE_CATEGORY = "PARAM_TEMPLATE_CATEGORY"
    }
}
