/*
 * Base for bottom-sheet dialogs that keeps the hosting BaseActivity, captured in onAttach, and at
 * most one tracked progress dialog. getActivityComponent reads mActivity, so the fragment must
 * first be attached to a BaseActivity.
 */
package app.base

import android.app.ProgressDialog
import android.content.Context

import app.client.core.inject.component.ActivityComponent
import app.util.DrawableHelper

import co.classplus.app.ui.base.BaseActivity

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import javax.inject.Inject

open class BaseDialogFragment : BottomSheetDialogFragment() {
    @Inject
    lateinit var vmFactory: ViewModelFactory
    /**
     * As a lateinit property, reading it before onAttach has received a BaseActivity throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mActivity: BaseActivity
    private var progressDialog: ProgressDialog? = null


    open fun getActivityComponent(): ActivityComponent {
        return mActivity.mActivityComponent
    }

    fun showDialog(tag: String, activity: BaseActivity) {
        activity.supportFragmentManager.run {
            val prevFragment = findFragmentByTag(tag)

            // Drop a previously shown instance before showing again
            if (prevFragment != null) {
                beginTransaction().remove(prevFragment).commit()
            }
            show(this, tag)
        }

    }

    fun dismissProgress() {
        if (progressDialog?.isShowing == true) {
            progressDialog?.cancel()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is BaseActivity) {
            mActivity = context
        }

    }

    fun showProgress() {
        // Any shown dialog is cancelled first, because the field is overwritten here and an
        // earlier dialog would no longer be reachable for cancel.
        dismissProgress()
        progressDialog = DrawableHelper.showProgressDialog(activity)
    }


}
