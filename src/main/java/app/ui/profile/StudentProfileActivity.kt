package app.ui.profile

import android.os.Bundle
import app.ui.profile.assignment.AssignmentListFragment
import co.classplus.app.data.model.studentprofile.MetaData
import co.classplus.app.data.model.studentprofile.Tab
import co.classplus.app.ui.base.BaseActivity
import co.lynde.ukfcw.R

/** A student's profile: the assignments tab for the user and tab given in the extras. */
class StudentProfileActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_profile)
        // A missing tab extra becomes Tab(-1, null), so the fragment always gets a tab; the meta
        // data extra may still be null.
        val tab = intent.getParcelableExtra<Tab>(PARAM_TAB) ?: Tab(-1, null)
        // Only on first creation; after recreation the fragment manager has already restored the
        // fragment with its state.
        if (savedInstanceState == null) {
            // commitNow attaches the fragment before onCreate returns.
            supportFragmentManager.beginTransaction()
                .replace(R.id.profileContainer, AssignmentListFragment.newInstance(intent.getParcelableExtra<MetaData>(PARAM_META_DATA), tab))
                .commitNow()
        }
    }

    companion object {
        const val PARAM_META_DATA = "PARAM_META_DATA"
        const val PARAM_TAB = "PARAM_TAB"

        /** The filters the assignments tab offers: dates, test types, batches and courses. */
        val ASSIGNMENT_FILTERS = listOf("dateRange", "testType", "batchIdColl", "courses")
    }
}
