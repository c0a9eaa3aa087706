/*
 * Pages through batches itself, using the presenter's data manager, schedulers and composite. It
 * tracks paging with offset, loading and hasMore. A scroll listener asks for the next page once
 * the last row shows. Failures go to presenter.handleError under API_BATCHES, and retry reloads
 * under that tag.
 */
package app.ui.batch.list

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.MvpView
import co.classplus.app.data.model.batchV2.BatchesListingModel
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BaseActivity
import co.lynde.ukfcw.R
import javax.inject.Inject

/**
 * The batches, page by page from the backend listing, each with a few of its students. Tapping a
 * batch hands it back to the caller (PARAM_BATCH_ID, PARAM_BATCH_NAME) and closes the list.
 */
class BatchListActivity : BaseActivity(), BatchListAdapter.BatchClickListener {

    @Inject
    lateinit var presenter: BatchListPresenter<MvpView>

    /**
     * Starts empty and is filled page by page through updateBatches.
     */
    val adapter = BatchListAdapter(ArrayList(), this)
    private var offset = 0
    private var loading = false
    private var hasMore = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_batch_list)
        mActivityComponent.inject(this)
        presenter.onAttach(this)
        val rv = findViewById<RecyclerView>(R.id.rvBatches)
        val layoutManager = LinearLayoutManager(this)
        rv.layoutManager = layoutManager
        rv.adapter = adapter
        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // For example, with 20 rows, a last visible index of 19 satisfies 19 >= 19 and a
                // load starts if none is running. The itemCount > 0 check stops an empty list,
                // where -1 >= -1, from firing.
                if (layoutManager.findLastVisibleItemPosition() >= adapter.itemCount - 1 && adapter.itemCount > 0 && !loading && hasMore)
                    loadBatches()
            }
        })
        // The first page, loaded with offset 0.
        loadBatches()
    }

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

    /** Loads the next page: the first one replaces the rows, later ones are appended. */
    private fun loadBatches() {
        // Set before the request, so that scroll events arriving meanwhile do not start a second
        // load.
        loading = true
        showLoading()
        presenter.compositeDisposable.add(presenter.dataManager.getBatches(offset, PAGE_SIZE)
            .subscribeOn(presenter.schedulerProvider.io())
            .observeOn(presenter.schedulerProvider.ui())
            .subscribe({
                val page = it.batchesList ?: arrayListOf()
                // offset == 0 is tested before offset advances; moving it after this line would
                // make the first page append.
                adapter.updateBatches(page, offset == 0)
                // A full page of 20 means more may follow; 13 rows, or a null list read as empty,
                // ends paging.
                hasMore = page.size == PAGE_SIZE
                offset += page.size
                loading = false
                hideLoading()
            }, {
                loading = false
                hideLoading()
                // Any error that is not a RetrofitException reaches the handler as null; the empty
                // Bundle carries no arguments.
                presenter.handleError(it as? RetrofitException, Bundle(), API_BATCHES)
            }))
    }

    override fun retry(bundle: Bundle?, tag: String?) {
        if (tag == API_BATCHES) loadBatches()
    }

    override fun onBatchSelected(batch: BatchesListingModel.BatchNew) {
        setResult(Activity.RESULT_OK, Intent().putExtra(PARAM_BATCH_ID, batch.id).putExtra(PARAM_BATCH_NAME, batch.name))
        finish()
    }

    companion object {
        const val PARAM_BATCH_ID = "PARAM_BATCH_ID"
        const val PARAM_BATCH_NAME = "PARAM_BATCH_NAME"
        const val PAGE_SIZE = 20
        private const val API_BATCHES = "API_BATCHES"
    }
}
