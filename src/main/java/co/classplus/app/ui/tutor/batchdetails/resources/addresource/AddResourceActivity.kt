/*
 * Sends a video's title and link to the backend through DataManager.addVideo, along with the
 * free-resource flag as the backend's yes/no number, and adds the batch code and folder id when
 * they are present. The call runs on the io scheduler and answers on the ui one. Success returns
 * RESULT_OK, carrying the share data when the answer has any, and failure shows a retry that calls
 * add again. onDestroy disposes the pending request so its callbacks never reach a finished
 * screen.
 */
package co.classplus.app.ui.tutor.batchdetails.resources.addresource

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import app.data.DataManager
import app.util.rx.SchedulerProvider
import co.classplus.app.data.model.base.BatchBaseModel
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BaseActivity
import co.classplus.app.utils.AppConstants
import co.lynde.ukfcw.R
import com.google.gson.JsonObject
import io.reactivex.disposables.Disposable
import javax.inject.Inject

/**
 * Adds a video (title and link) to a batch (param_batch_details) or to free resources, inside
 * PARENT_FOLDER_ID when set; answers RESULT_OK with SHAREABILITY_DIALOG_DATA when the backend gives it.
 */
class AddResourceActivity : BaseActivity() {
    @Inject
    lateinit var dataManager: DataManager
    @Inject
    lateinit var schedulerProvider: SchedulerProvider
    private var request: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivityComponent.inject(this)
        setContentView(R.layout.activity_add_resource)
        findViewById<Button>(R.id.btnAddVideo).setOnClickListener { add() }
    }

    private fun add() {
        val batch = intent.getParcelableExtra<BatchBaseModel>("param_batch_details")
        val body = JsonObject().apply {
            addProperty("title", findViewById<EditText>(R.id.etVideoTitle).text.toString())
            addProperty("url", findViewById<EditText>(R.id.etVideoLink).text.toString())
            // true sends the value of STATUS.YES (1), and false sends the value of STATUS.NO (0).
            addProperty("isFreeResource", if (intent.getBooleanExtra("PARAM_FREE_RESOURCE", false)) AppConstants.STATUS.YES.value else AppConstants.STATUS.NO.value)
            batch?.let { addProperty("batchCode", it.batchCode) }
            // Only a positive id is sent; the -1 default, 0 or any negative id leaves folderId out
            // of the body.
            intent.getIntExtra("PARENT_FOLDER_ID", -1).takeIf { it > 0 }?.let { addProperty("folderId", it) }
        }
        showLoading()
        request = dataManager.addVideo(dataManager.authToken, body).subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui())
            .subscribe({ answer ->
                hideLoading()
                setResult(RESULT_OK, Intent().apply { answer.shareData?.let { putExtra("SHAREABILITY_DIALOG_DATA", it) } })
                finish()
            }, { e -> hideLoading(); showRetry((e as? RetrofitException)?.errorMessage, null, "ADD_VIDEO") })
    }

    /**
     * Each retry rebuilds the body from the current fields, so edits made after the failure are
     * sent.
     */
    override fun retry(bundle: Bundle?, tag: String?) = add()

    override fun onDestroy() {
        request?.dispose()
        super.onDestroy()
    }
}
