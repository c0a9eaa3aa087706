/*
 * Keeps the posters screen's tag and poster results as LiveData, along with its paging state. Both
 * loads run on the io scheduler and deliver on the ui scheduler. Each load publishes loading
 * first, then either success or a NetworkError wrapping the RetrofitException. fetchPosters moves
 * the offset by the number of posters each page returned and sets hasMore from that count. Every
 * subscription goes into the injected CompositeDisposable, which onCleared clears.
 */
package app.grow.videos.templates.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.base.NetworkError
import app.base.Resource
import app.data.DataManager
import app.util.rx.SchedulerProvider
import co.classplus.app.data.model.grow.common.MarketingFilterTag
import co.classplus.app.data.model.grow.common.PosterFilterTagsResponseModel
import co.classplus.app.data.model.grow.posters.PostersModel
import co.classplus.app.data.network.retrofit.RetrofitException
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import javax.inject.Inject

/**
 * The posters screen's state: the poster tags, the picked tag and its posters, fetched a page at a
 * time from the page offset; a fresh fetch (toClear) starts again from the first page.
 */
class PostersViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider,
    private val compositeDisposable: CompositeDisposable
) : ViewModel() {

    /**
     * The mutable holder stays private; observers get it only through the read-only LiveData
     * getter below.
     */
    private val filterTags = MutableLiveData<Resource<PosterFilterTagsResponseModel?>>()
    val filterTagsLiveData: LiveData<Resource<PosterFilterTagsResponseModel?>> get() = filterTags

    private val posters = MutableLiveData<Resource<PostersModel?>>()
    val postersLiveData: LiveData<Resource<PostersModel?>> get() = posters

    /**
     * True from the start of fetchPosters until its success or error handler runs on the ui
     * scheduler.
     */
    var isLoading = false
        private set
    var hasMore = true
        private set
    var selectedTag: MarketingFilterTag? = null
        private set
    /**
     * How many posters of the current tag have arrived so far; it is sent as the start of the next
     * page.
     */
    private var offset = 0
    /**
     * The latest posters subscription, kept so that a fresh fetch can drop it from the composite.
     */
    private var postersCall: Disposable? = null

    fun setSelectedTag(tag: MarketingFilterTag) {
        selectedTag = tag
    }

    fun loadFilterTags() {
        filterTags.value = Resource.loading()
        compositeDisposable.add(
            dataManager.getPosterFilterTags(dataManager.getAccessToken())
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ filterTags.value = Resource.success(it) },
                    { filterTags.value = Resource.error(NetworkError(RetrofitException.from(it))) })
        )
    }

    /** Fetches the tag's next page, or its first page again when [toClear]. */
    fun fetchPosters(id: Int, toClear: Boolean) {
        // Removing the disposable from a CompositeDisposable also disposes it, so a late page for
        // the old tag cannot land after the restart.
        if (toClear) {
            postersCall?.let { compositeDisposable.remove(it) }
            offset = 0
            hasMore = true
        }
        isLoading = true
        posters.value = Resource.loading()
        postersCall = dataManager.getPosters(dataManager.getAccessToken(), id, offset, PAGE_SIZE)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                isLoading = false
                // A null data list counts as 0. For example, a first page of 20 gives offset 20
                // and hasMore true, and a next page of 7 gives offset 27 and hasMore false.
                val size = it.data?.size ?: 0
                offset += size
                hasMore = size >= PAGE_SIZE
                // The flag rides on the response so that the observer knows whether to replace the
                // list or append to it.
                it.toClear = toClear
                posters.value = Resource.success(it)
            }, {
                isLoading = false
                posters.value = Resource.error(NetworkError(RetrofitException.from(it)))
            })
        // postersCall was assigned just above, so the !! holds.
        compositeDisposable.add(postersCall!!)
    }

    override fun onCleared() {
        // clear disposes every pending call but leaves the composite usable.
        compositeDisposable.clear()
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
