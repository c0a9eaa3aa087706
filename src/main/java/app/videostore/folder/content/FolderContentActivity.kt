/*
 * Shows one folder of a course and lets the user page, search, download and buy. The activity
 * holds the screen's ids and a flag deciding whether the next result replaces or extends the list.
 * The presenter owns paging, search text, download statuses and backend calls, and answers through
 * showContent, showError and onPurchaseSuccess. The adapter is given three of this activity's
 * functions, so its rows read statuses and trigger opening or downloading through here.
 */
package app.videostore.folder.content

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.data.download.FileDownloader
import app.data.local.db.DownloadStore
import co.classplus.app.data.model.videostore.content.ContentBaseModel
import co.classplus.app.data.model.videostore.content.GetBatchContentModel
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BaseActivity
import co.classplus.app.utils.AppConstants
import co.lynde.ukfcw.R
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import payment.PaymentGatewayStandIn
import javax.inject.Inject

/**
 * A folder of a course: its content paged as the list scrolls, search, video downloads with their
 * status, attachments fetched and opened, a course event for each content opened, and the
 * course's purchase through the payment gateway. Reads the folder id, course id and free flag
 * from its extras.
 */
class FolderContentActivity : BaseActivity(), FolderContentMvpView {

    /**
     * Attached in onCreate before the first load and detached in onDestroy; its results arrive
     * through this view's overrides.
     */
    @Inject lateinit var presenter: FolderContentPresenterImpl<FolderContentMvpView>

    private var folderId = -1
    /**
     * A -1 from the intent becomes null here, and openContent sends -1 again for it.
     */
    private var courseId: Int? = null
    private var isFreeContent = 0
    /**
     * True while the next showContent must clear the list first. It is set for the first load and
     * for each new search, then cleared after one result so later pages append.
     */
    private var replaceContent = true
    lateinit var adapter: FolderContentAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivityComponent.inject(this)
        setContentView(R.layout.activity_folder_content)
        folderId = intent.getIntExtra(PARAM_FOLDER_ID, -1)
        courseId = intent.getIntExtra(PARAM_COURSE_ID, -1).takeIf { it != -1 }
        isFreeContent = intent.getIntExtra(PARAM_IS_FREE_CONTENT, 0)
        presenter.onAttach(this)

        // The adapter calls these methods for each row, so row labels and clicks follow the
        // presenter's current download state.
        adapter = FolderContentAdapter(::statusText, ::openContent, ::toggleDownload)
        findViewById<RecyclerView>(R.id.rv_content).also {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
            it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // canScrollVertically(1) is false once the list cannot move further down.
                    // onScrolled fires repeatedly at the bottom, so loadMore's guards keep this to
                    // one request at a time.
                    if (!recyclerView.canScrollVertically(1)) loadMore()
                }
            })
        }
        findViewById<Button>(R.id.btn_search).setOnClickListener {
            // Blank input becomes null, so the search is sent without a query. The offset is then
            // reset and replaceContent set before loading, so the search's first page replaces the
            // old rows instead of following them.
            presenter.setSearchText(findViewById<EditText>(R.id.et_search).text.toString().trim().ifEmpty { null })
            presenter.resetPageOffset()
            replaceContent = true
            load()
        }
        // A folder opened as free content (flag 1) hides the purchase block; any other value shows
        // it.
        findViewById<View>(R.id.ll_purchase).visibility = if (isFreeContent == 1) View.GONE else View.VISIBLE
        findViewById<EditText>(R.id.et_state).setText(presenter.dataManager.overviewStates.name)
        findViewById<Button>(R.id.btn_buy).setOnClickListener { purchase() }
        load()
    }

    override fun onResume() {
        super.onResume()
        // Rows read their download status at bind time, so rebinding all of them on return shows
        // statuses that changed meanwhile.
        adapter.notifyDataSetChanged()
    }

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

    override fun retry(bundle: Bundle?, tag: String?) {
        presenter.onRetry(bundle, tag)
    }

    private fun load() = presenter.loadFolderContent(folderId, courseId, isFreeContent)

    /** The next page, when there is one and none is on its way. */
    fun loadMore() {
        // Without hasMore, reaching the bottom of the last page would keep requesting. Without
        // isLoading, each scroll event at the bottom would request the same offset again.
        if (presenter.hasMore() && !presenter.isLoading()) load()
    }

    /**
     * QUEUED, DOWNLOADED and FAILED each get their own label; any other status, none included,
     * shows the plain download label.
     */
    private fun statusText(item: ContentBaseModel): String = getString(when (presenter.getContentStatus(item.id.toString())) {
        DownloadStore.QUEUED -> R.string.download_queued
        DownloadStore.DOWNLOADED -> R.string.download_done
        DownloadStore.FAILED -> R.string.download_failed
        else -> R.string.download
    })

    private fun openContent(item: ContentBaseModel) {
        // Every open posts a course event, using -1 when no course id came in and the video type
        // when the content has none. Content with an attachment is then downloaded under its name,
        // or "attachment" when it has none.
        presenter.postCourseEvent(courseId ?: -1, item.id, item.contentType ?: AppConstants.ONLINE_CONTENT_TYPE.VIDEO.value, folderId)
        item.attachment?.let { FileDownloader(this).download(it.url, it.name ?: "attachment", AttachmentDownloadListener(this, it)) }
    }

    private fun toggleDownload(item: ContentBaseModel, position: Int) {
        val id = item.id.toString()
        // NONE or FAILED queues a download for this position; any other status removes the
        // content, so one button both starts and undoes. notifyItemChanged then rebinds the row
        // with its new label.
        when (presenter.getContentStatus(id)) {
            DownloadStore.NONE, DownloadStore.FAILED -> presenter.queueDownload(item, position)
            else -> presenter.removeContent(id)
        }
        adapter.notifyItemChanged(position)
    }

    /**
     * The backend makes the course's order; the gateway takes its order id and amount, and once
     * paid the purchase is sent with them.
     */
    private fun purchase() {
        val state = findViewById<EditText>(R.id.et_state).text.toString().trim()
        val body = JsonObject().apply { add("courseList", JsonArray().apply { add(courseId) }) }
        presenter.compositeDisposable.add(presenter.dataManager.createOrder(presenter.dataManager.accessToken, body)
            .subscribeOn(presenter.schedulerProvider.io()).observeOn(presenter.schedulerProvider.ui())
            .subscribe({ response ->
                val order = response.data ?: return@subscribe showError(getString(R.string.something_went_wrong))
                // The gateway gets the backend's order id and amount. Only a paid result sends the
                // purchase, with the payment id, the save-state checkbox and the state text read
                // before the order was made; otherwise a toast is shown.
                PaymentGatewayStandIn.checkout(order.orderId, order.amount) { result ->
                    if (result.paid) {
                        presenter.purchaseCourse(order.orderId, result.paymentId!!, order.amount, findViewById<CheckBox>(R.id.cb_save_state).isChecked, state, state)
                    } else {
                        showToast(getString(R.string.payment_not_completed))
                    }
                }
            }, { showError(RetrofitException.from(it).errorMessage ?: getString(R.string.something_went_wrong)) }))
    }

    override fun showContent(content: GetBatchContentModel.BatchContentModel) {
        if (replaceContent) adapter.items.clear()
        replaceContent = false
        adapter.items.addAll(content.contentList!!)
        adapter.notifyDataSetChanged()
    }

    override fun showError(message: String) = showToast(message)

    override fun onPurchaseSuccess() {
        showToast(getString(R.string.purchase_done))
        findViewById<View>(R.id.ll_purchase).visibility = View.GONE
    }

    companion object {
        const val PARAM_FOLDER_ID = "PARAM_FOLDER_ID"
        const val PARAM_COURSE_ID = "PARAM_COURSE_ID"
        const val PARAM_IS_FREE_CONTENT = "PARAM_IS_FREE_CONTENT"
    }
}
