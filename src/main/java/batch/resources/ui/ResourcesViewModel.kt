/*
 * Keeps the resources screen's state for the fragment and runs its backend calls on io threads,
 * delivering results on the main thread. List loads go through one request handle that a reset can
 * cancel, and each page moves the offset by the rows it returned. Edits go through a shared helper
 * that posts loading, then success or error, to the LiveData the fragment watches. Search text
 * arrives on a subject and signals a reload after a pause in typing.
 */
package batch.resources.ui

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.base.NetworkError
import app.base.Resource
import app.base.SharedPreferencesManager
import app.data.DataManager
import app.util.rx.SchedulerProvider
import co.classplus.app.data.model.base.BaseResponseModel
import co.classplus.app.data.model.base.BatchBaseModel
import co.classplus.app.data.model.base.NameId
import co.classplus.app.data.model.batch.list.BatchCoownerSettings
import co.classplus.app.data.model.jwplayer.HelpVideoData
import co.classplus.app.data.model.login_signup_otp.OrganizationDetails
import co.classplus.app.data.model.resources.FreeResourceV2ApiModel
import co.classplus.app.data.model.resources.ResourceRenameModel
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.common.appSharability.data.AppSharingData
import co.classplus.app.utils.AppConstants
import com.google.gson.JsonObject
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import rebus.permissionutils.PermissionEnum
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * The state and backend calls behind ResourcesFragment: the batch (or free resources) and the
 * user's rights, the pages of folders and videos with search, sort and tag filter, and the edits
 * (delete, rename, visibility). Results reach the fragment through LiveData.
 */
class ResourcesViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider,
    private val context: Context
) : ViewModel() {
    private val disposables = CompositeDisposable()
    /**
     * Holds only the current list request; resetPagination and onCleared dispose it, while edit
     * calls live in disposables.
     */
    private var listRequest: Disposable? = null

    private var batchModel: BatchBaseModel? = null
    val batch: BatchBaseModel? get() = batchModel
    fun setBatch(batch: BatchBaseModel?) { batchModel = batch }

    private var coOwner: BatchCoownerSettings? = null
    val coOwnerSettings: BatchCoownerSettings? get() = coOwner
    fun setCoOwnerSettings(settings: BatchCoownerSettings?) { coOwner = settings }

    private var freeResource = false
    val isFreeResource: Boolean get() = freeResource
    fun setFreeResource(free: Boolean) { freeResource = free }

    /** For a batch not loaded yet the id names the batch; otherwise it names the folder shown (0: the top). */
    private var batchIdToLoad = -1
    var parentFolderId = -1
    /**
     * Before a batch is known, and outside free resources, the id is kept as the batch to fetch.
     * Afterwards only a positive id changes the folder. For example, with a batch loaded,
     * setId(42) selects folder 42 while setId(0) leaves the folder as it was.
     */
    fun setId(id: Int) { if (batchModel == null && !freeResource) batchIdToLoad = id else if (id > 0) parentFolderId = id }

    /**
     * No batch counts as active, which covers free resources and a batch not yet loaded.
     */
    val isActiveBatch: Boolean get() = batchModel?.let { it.isActive == AppConstants.STATUS.YES.value } ?: true
    val isVideoEnabled = true
    val isEmpty = false
    val isGuest: Boolean get() = dataManager.userType == AppConstants.ROLE_TYPE.GUEST.value
    /**
     * -1 never matches, so an unknown owner is never the current user.
     */
    fun isOwner(ownerId: Int): Boolean = ownerId != -1 && ownerId == dataManager.getCurrentUserId()

    private var filterApplied = false
    val isFilterApplied: Boolean get() = filterApplied
    fun setHasTagFilter(hasFilter: Boolean) { filterApplied = hasFilter }

    var isLoading = false
        private set
    var hasMorePages = true
        private set
    private var offset = 0
    private var sortType = AppConstants.SORT_TYPE.CREATED_AT.value
    fun setSortType(type: Int) { sortType = type }

    private var addHandled = false
    val isAddVideoHandled: Boolean get() = addHandled
    fun setAddingResource(adding: Boolean) { addHandled = adding }

    val helpVideo: HelpVideoData? get() = dataManager.helpVideos?.firstOrNull()
    val organizationDetails: OrganizationDetails?
        get() = runCatching { SharedPreferencesManager.getInstance(context).getOrganization(context) }.getOrNull()

    var searchQuery: String? = null
        private set
    val searchSubject: PublishSubject<String> = PublishSubject.create()

    private val tags = ArrayList<NameId>()
    val selectedTags: ArrayList<NameId> get() = tags
    /**
     * The identity check matters: passing tags itself would clear it before copying and leave it
     * empty.
     */
    fun setSelectedTags(list: ArrayList<NameId>) { if (list !== tags) { tags.clear(); tags.addAll(list) } }

    var selectedVideoId = -1
        private set
    fun setSharedVideoId(id: Int) { selectedVideoId = id }
    var shareData: AppSharingData? = null
        private set

    val reloadLiveData = MutableLiveData<Boolean?>()
    val freeResourcesLiveData = MutableLiveData<Resource<FreeResourceV2ApiModel>>()
    val renameLiveData = MutableLiveData<Resource<ResourceRenameModel>>()
    val tagsLiveData = MutableLiveData<Resource<ArrayList<NameId>>>()
    val deleteLiveData = MutableLiveData<Resource<Any>>()
    val activeToggleLiveData = MutableLiveData<Resource<Boolean>>()
    val toggleLiveData = MutableLiveData<Resource<Boolean>>()

    init {
        // A search starts over from the first page once typing pauses.
        disposables.add(searchSubject.debounce(300, TimeUnit.MILLISECONDS).map { it.trim() }.distinctUntilChanged()
            .observeOn(schedulerProvider.ui()).subscribe { query -> searchQuery = query.ifEmpty { null }; reloadLiveData.value = true })
    }

    fun resetPagination() {
        // Disposing the pending page keeps a stale response from adding its rows and moving the
        // offset after the reset.
        listRequest?.dispose()
        isLoading = false
        offset = 0
        hasMorePages = true
    }

    /** Free resources need no batch; a batch is fetched by its id, then its list is loaded. */
    fun loadBatchDetails() {
        // Free resources skip the batch fetch. Otherwise the batch is fetched through listRequest,
        // so a reset can cancel it; an active batch then loads its videos, and an inactive one
        // loads the free-resources list with that batch's id.
        if (freeResource) return loadFreeResources()
        isLoading = true
        freeResourcesLiveData.value = Resource.loading()
        listRequest = dataManager.getBatchDetails(dataManager.authToken, batchIdToLoad)
            .subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui())
            .subscribe({ loaded -> batchModel = loaded; if (isActiveBatch) loadBatchVideos() else loadFreeResources() }, { e -> onListError(e) })
    }

    /**
     * Both list loads send the current offset, page size, sort, search and selected tags, and
     * folder() sends null for the top level.
     */
    fun loadBatchVideos() = loadPage(dataManager.getBatchVideos(dataManager.authToken, batchModel?.batchCode, folder(), offset, PAGE_SIZE, sortType, searchQuery, tagIds()))

    fun loadFreeResources() = loadPage(dataManager.getFreeResources(dataManager.authToken, batchModel?.batchId, folder(), offset, PAGE_SIZE, sortType, searchQuery, tagIds()))

    private fun folder(): Int? = parentFolderId.takeIf { it > 0 }

    /**
     * For example, selected tags 3 and 7 give "3,7"; with none selected the result is null and no
     * tag filter is sent.
     */
    private fun tagIds(): String? = tags.filter { it.isSelected }.joinToString(",") { it.id.toString() }.ifEmpty { null }

    private fun loadPage(source: Single<FreeResourceV2ApiModel>) {
        isLoading = true
        freeResourcesLiveData.value = Resource.loading()
        listRequest = source.subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui()).subscribe({ model ->
            isLoading = false
            // Folders and videos together count as the page. For example, 12 folders and 8 videos
            // make 20, so the offset grows by 20 and another page is expected, while 15 rows end
            // paging. A full last page leads to one more request that returns nothing.
            val count = (model.data?.folders?.size ?: 0) + (model.data?.videos?.size ?: 0)
            offset += count
            hasMorePages = count >= PAGE_SIZE
            // Share data in a page replaces the stored value; a page without it keeps the old one.
            model.data?.shareData?.let { shareData = it }
            freeResourcesLiveData.value = Resource.success(model)
        }, { e -> onListError(e) })
    }

    private fun onListError(e: Throwable) {
        isLoading = false
        freeResourcesLiveData.value = Resource.error(error(e))
    }

    /**
     * Network failures keep their RetrofitException inside a NetworkError; any other failure keeps
     * only its message.
     */
    private fun error(e: Throwable): Error = if (e is RetrofitException) NetworkError(e) else Error(e.message)

    /** Fetches the tags and marks the ones already chosen; the fragment then opens the selector. */
    fun openFilter() {
        tagsLiveData.value = Resource.loading()
        run(tagsLiveData, dataManager.getTags(dataManager.authToken, AppConstants.STATUS.NO.value, null, null)) { model ->
            val chosen = tags.filter { it.isSelected }.map { it.id }
            val all = model.tagsList?.list ?: ArrayList()
            all.forEach { it.isSelected = it.id in chosen }
            setSelectedTags(all)
            all
        }
    }

    fun deleteVideo(id: Int) = run(deleteLiveData, dataManager.deleteVideo(dataManager.authToken, id)) { it }

    fun deleteFreeFolder(id: Int, deleteContent: Boolean) =
        run(deleteLiveData, dataManager.deleteFreeFolder(dataManager.authToken, id, if (deleteContent) 1 else 0)) { it }

    fun deleteBatchFolder(id: Int) = run(deleteLiveData, dataManager.deleteBatchFolder(dataManager.authToken, batchModel?.batchCode, id)) { it }

    fun setVideoVisibility(id: Int, visible: Boolean) {
        // isHidden is the inverse of visible: showing sends NO and hiding sends YES. On success
        // the requested visibility is posted.
        val body = JsonObject().apply { addProperty("isHidden", if (visible) AppConstants.STATUS.NO.value else AppConstants.STATUS.YES.value) }
        run(activeToggleLiveData, dataManager.setVideoVisibility(dataManager.authToken, id, body)) { visible }
    }

    /**
     * Free resources are renamed through "name", while batch resources below use "title" plus the
     * batch code. Both report the new name, the adapter position and the server's message.
     */
    fun renameFreeResource(id: Int, name: String, position: Int) =
        run(renameLiveData, dataManager.renameFreeResource(dataManager.authToken, id, JsonObject().apply { addProperty("name", name) })) { ResourceRenameModel(name, position, it.message) }

    fun renameBatchResource(id: Int, name: String, position: Int) =
        run(renameLiveData, dataManager.renameBatchResource(dataManager.authToken, batchModel?.batchCode, id, JsonObject().apply { addProperty("title", name) })) {
            ResourceRenameModel(name, position, it.message)
        }

    /**
     * Edits are added to disposables rather than listRequest, so resetPagination never cancels
     * them. Loading is posted first, then either success with result applied to the answer, or the
     * mapped error.
     */
    private fun <A, R> run(target: MutableLiveData<Resource<R>>, source: Single<A>, result: (A) -> R) {
        target.value = Resource.loading()
        disposables.add(source.subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui())
            .subscribe({ answer -> target.value = Resource.success(result(answer)) }, { e -> target.value = Resource.error(error(e)) }))
    }

    /** Seconds as m:ss (or h:mm:ss); null when the text is not a number. */
    fun formatDuration(duration: String): String? {
        // For example, "3725" is 1 h 2 min 5 s, giving "1:02:05". "125" gives "2:05", and "1:30"
        // is not a number, so it gives null.
        val seconds = duration.toLongOrNull() ?: return null
        val h = seconds / 3600; val m = seconds % 3600 / 60; val s = seconds % 60
        return if (h > 0) String.format("%d:%02d:%02d", h, m, s) else String.format("%d:%02d", m, s)
    }

    /**
     * The text is the title, a newline, then the URL with the key appended directly; a null URL
     * becomes empty.
     */
    fun buildShareText(shareUrl: String?, title: String?, key: String?): String = "$title\n${shareUrl.orEmpty()}$key"

    /**
     * Null names are dropped. Every other name must match a PermissionEnum constant exactly, or
     * valueOf throws IllegalArgumentException.
     */
    fun checkPermissions(vararg permissions: String?): Array<PermissionEnum> =
        permissions.filterNotNull().map { PermissionEnum.valueOf(it) }.toTypedArray()

    override fun onCleared() {
        // clear disposes the edit calls and the search subscription held in the container.
        listRequest?.dispose()
        disposables.clear()
    }

    companion object {
        /**
         * Sent with each list request, and the row count a page must reach for another page to be
         * expected.
         */
        const val PAGE_SIZE = 20
    }
}
