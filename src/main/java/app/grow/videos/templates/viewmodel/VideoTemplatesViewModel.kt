/*
 * Holds the video templates screen's filters and template pages as LiveData, exposed through
 * getter functions. loadFilters and fetchTemplates each subscribe on the io scheduler, deliver on
 * the ui scheduler, and publish loading, success or a wrapped network error. fetchTemplates keeps
 * the paging counters up to date, and isLoading and hasMoreData report them. All subscriptions are
 * held in the shared CompositeDisposable, which onCleared clears.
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
import co.classplus.app.data.model.grow.videos.VideoCollateralFiltersResponse
import co.classplus.app.data.model.grow.videos.VideoTemplatesModel
import co.classplus.app.data.network.retrofit.RetrofitException
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import javax.inject.Inject

/**
 * The video templates screen's state: the filters (categories and emblem), the picked category
 * and its templates, fetched a page at a time; a fresh fetch (toClear) starts from the first page.
 */
class VideoTemplatesViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider,
    private val compositeDisposable: CompositeDisposable
) : ViewModel() {

    /**
     * Private mutable holders, handed out only as LiveData by getFilters and getTemplates.
     */
    private val filters = MutableLiveData<Resource<VideoCollateralFiltersResponse?>>()
    private val templates = MutableLiveData<Resource<VideoTemplatesModel?>>()
    private var selectedTag: MarketingFilterTag? = null
    /**
     * Set at the start of fetchTemplates and cleared when that request succeeds or fails.
     */
    private var loading = false
    private var hasMore = true
    /**
     * The number of templates already received for the current category; it is the next page's
     * start.
     */
    private var offset = 0
    /**
     * Kept only so that a restarting fetch can remove, and so dispose, the request still running.
     */
    private var templatesCall: Disposable? = null

    fun getFilters(): LiveData<Resource<VideoCollateralFiltersResponse?>> = filters

    fun getTemplates(): LiveData<Resource<VideoTemplatesModel?>> = templates

    fun getSelectedTag(): MarketingFilterTag? = selectedTag

    fun setSelectedTag(tag: MarketingFilterTag) {
        selectedTag = tag
    }

    fun isLoading(): Boolean = loading

    fun hasMoreData(): Boolean = hasMore

    fun loadFilters() {
        filters.value = Resource.loading()
        compositeDisposable.add(
            dataManager.getVideoFilters(dataManager.getAccessToken())
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ filters.value = Resource.success(it) },
                    { filters.value = Resource.error(NetworkError(RetrofitException.from(it))) })
        )
    }

    /** Fetches the category's next page, or its first page again when [toClear]. */
    fun fetchTemplates(category: String?, toClear: Boolean) {
        // A restart also resets hasMore to true, so the first page is always asked for even after
        // the list ran out.
        if (toClear) {
            templatesCall?.let { compositeDisposable.remove(it) }
            offset = 0
            hasMore = true
        }
        loading = true
        templates.value = Resource.loading()
        // category may be null; it is passed on as it is.
        templatesCall = dataManager.getVideoTemplates(dataManager.getAccessToken(), category, offset, PAGE_SIZE)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                loading = false
                // A missing list counts as 0 templates. For example, pages of 20, 20 and 5 leave
                // offset at 45, and hasMore turns false after the 5.
                val size = it.videoTemplates?.size ?: 0
                offset += size
                hasMore = size >= PAGE_SIZE
                // Marks the result as a first page, so that the observer replaces its list rather
                // than appending.
                it.toClear = toClear
                templates.value = Resource.success(it)
            }, {
                loading = false
                templates.value = Resource.error(NetworkError(RetrofitException.from(it)))
            })
        // Cannot be null here, since templatesCall was just set; adding it ties the request to
        // onCleared.
        compositeDisposable.add(templatesCall!!)
    }

    override fun onCleared() {
        // Disposes any request still in flight when the ViewModel goes away.
        compositeDisposable.clear()
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
