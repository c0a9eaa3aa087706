/*
 * Lets the user tick batches from one page of the backend's batch list and returns the ticked ids
 * as the activity result. The activity runs the request itself and uses the presenter only for its
 * data manager, schedulers, disposable set and error handling. A failed load goes to the
 * presenter's handleError with the tag API_BATCHES, and a retry that comes back with that tag
 * loads the batches again.
 */
package app.batch.select

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.CheckBox
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.MvpView
import app.ui.batch.list.BatchListPresenter
import co.classplus.app.data.model.batch.list.BatchList
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BaseActivity
import co.lynde.ukfcw.R
import javax.inject.Inject

/**
 * Where batches are chosen: the backend's batches (first SELECT_LIMIT of them) with a circle each
 * and "Select all"; Done hands the chosen batches' ids back to the caller (PARAM_SELECTED_BATCH_IDS).
 */
class BatchSelectActivity : BaseActivity() {

    @Inject
    lateinit var presenter: BatchListPresenter<MvpView>

    lateinit var adapter: BatchSelectAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_batch_select)
        // Injection comes before onAttach and before the request, because both of them read the
        // injected presenter.
        mActivityComponent.inject(this)
        presenter.onAttach(this)
        adapter = BatchSelectAdapter(this, ArrayList())
        val rv = findViewById<RecyclerView>(R.id.rvBatches)
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = adapter
        findViewById<CheckBox>(R.id.cbSelectAll).setOnCheckedChangeListener { _, checked -> adapter.selectAll(checked) }
        findViewById<android.view.View>(R.id.btnDone).setOnClickListener {
            // Ids are taken in list order from the rows whose isSelected flag is set. With nothing
            // ticked, the result is an empty list that is still returned as RESULT_OK.
            val chosen = adapter.batchList.filter { it.isSelected }.map { it.id }
            setResult(Activity.RESULT_OK, Intent().putIntegerArrayListExtra(PARAM_SELECTED_BATCH_IDS, ArrayList(chosen)))
            finish()
        }
        loadBatches()
    }

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

    private fun loadBatches() {
        showLoading()
        // Asks for offset 0 and at most SELECT_LIMIT (100) batches, and nothing fetches a second
        // page. The work runs on the io scheduler, and the result comes back on the ui scheduler
        // before any view is touched.
        presenter.compositeDisposable.add(presenter.dataManager.getBatches(0, SELECT_LIMIT)
            .subscribeOn(presenter.schedulerProvider.io())
            .observeOn(presenter.schedulerProvider.ui())
            .subscribe({ page ->
                hideLoading()
                // A null batch list adds nothing; each batch keeps only its id and name.
                adapter.batchList.addAll(page.batchesList.orEmpty().map { BatchList(it.id, it.name) })
                adapter.notifyDataSetChanged()
            }, {
                hideLoading()
                // A failure that is not a RetrofitException reaches handleError as null.
                presenter.handleError(it as? RetrofitException, Bundle(), API_BATCHES)
            }))
    }

    override fun retry(bundle: Bundle?, tag: String?) {
        if (tag == API_BATCHES) loadBatches()
    }

    companion object {
        const val PARAM_SELECTED_BATCH_IDS = "PARAM_SELECTED_BATCH_IDS"
        const val SELECT_LIMIT = 100
        private const val API_BATCHES = "API_BATCHES"
    }
}
