/*
 * Presenter that loads folder content page by page, queues video downloads, posts course events
 * and submits video cart purchases through DataManager. Each call runs as an Rx stream subscribed
 * on io and observed on ui, is added to the shared CompositeDisposable, and returns its result to
 * the attached view. Paging state is kept in fields: offset, page size, search text, and the
 * loading and hasMore flags. Each load reads these fields and each successful load updates them.
 * On failure, a call packs its arguments into a Bundle tagged with an API constant for the base
 * error handler, and retryFailedRequest reads the tag back to rerun the matching call.
 */
package app.videostore.folder.content

import android.os.Bundle
import co.classplus.app.data.model.base.BaseResponseModel
import co.classplus.app.data.model.videostore.content.ContentBaseModel
import co.classplus.app.data.model.videostore.content.GetBatchContentModel
import co.classplus.app.data.model.videostore.overview.SubscribeCartResponseModel
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BasePresenter
import co.classplus.app.utils.AppConstants
import app.data.DataManager
import app.data.local.db.DownloadContent
import app.util.rx.SchedulerProvider
import app.util.DrawableHelper
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class FolderContentPresenterImpl<V : FolderContentMvpView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable),
    FolderContentPresenter<V> {

    /**
     * Sent with each fetch. It grows by pageSize only after a full page arrives, and returns to 0
     * only through resetPageOffset.
     */
    private var pageOffset = 0
    /**
     * Used both as the limit sent to the server and as the size that decides whether another page
     * may exist.
     */
    private val pageSize = 20
    /**
     * Sent with every fetch. Changing it does not reset the offset, so callers reset paging
     * themselves.
     */
    private var searchText: String? = null
    /**
     * Set true when a fetch starts, and set false only when its result or error is handled while a
     * view is attached.
     */
    private var loading = false
    /**
     * Starts true so the first page can load, and is then set from each successful page's size.
     */
    private var hasMore = true


    /**
     * The JSON body carries the folder, content and type. The courseId and the current user go as
     * separate arguments.
     */
    override fun postCourseEvent(courseId: Int, contentId: Int, contentType: Int, folderId: Int) {
        compositeDisposable.add(dataManager.postCourseEvent(
            dataManager.currentUserId,
            courseId,
            buildCourseEventParams(folderId, contentId, contentType)
        )
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe(
                { resp -> onCourseEventResponse(resp) },
                { error -> onCourseEventError(courseId, folderId, contentId, contentType, error) }
            )
        )
    }

    /**
     * A successful event needs no view update, so the response is not used.
     */
    private fun onCourseEventResponse(resp: BaseResponseModel?) {
        if (!isViewAttached) return
    }

    /**
     * Failures go to handleSilentError rather than handleError. All four ids are packed so a retry
     * can post the same event.
     */
    private fun onCourseEventError(courseId: Int, folderId: Int, contentId: Int, contentType: Int, error: Throwable) {
        if (!isViewAttached) return

        val bundle = Bundle().apply {
            putInt(PARAM_COURSE_ID, courseId)
            putInt(PARAM_FOLDER_ID, folderId)
            putInt(PARAM_CONTENT_ID, contentId)
            putInt(PARAM_CONTENT_TYPE, contentType)
        }

        handleSilentError(error as? RetrofitException, bundle, API_POST_COURSE_EVENT)
    }

    fun buildCourseEventParams(folderId: Int, contentId: Int, contentType: Int): JsonObject {
        return JsonObject().apply {
            addProperty("folderId", folderId )
            addProperty("contentId", contentId)
            addProperty("contentType", contentType)
         }
    }

    /**
     * Reads the current pageOffset and searchText fields, so callers set or reset them before
     * calling. mvpView is used at once, so a view must be attached.
     */
    override fun loadFolderContent(folderId: Int, courseId: Int?, isFreeContent: Int?) {
        loading = true
        mvpView.showLoading()
        // A folderId of -1 is sent as null. isFreeContent is sent only when it is 1, and any other
        // value, including 0, is sent as null.
        compositeDisposable.add(
            dataManager
                .fetchFolderContent(
                    dataManager.currentUserId,
                    if(folderId == -1) null else folderId,
                    pageSize,
                    pageOffset,
                    searchText,
                    courseId,
                    if (isFreeContent == 1) isFreeContent else null
                )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { response -> onBatchContentLoaded(response) },
                    { throwable -> onContentFetchError(folderId, courseId, isFreeContent,throwable)}
                )
        )
    }

    private fun onBatchContentLoaded(response: GetBatchContentModel) {
        // Results that arrive after the view detaches are dropped without touching the paging
        // state.
        if (!isViewAttached) return

        setLoading(false)
        mvpView.hideLoading()

        // Both the content model and its contentList are asserted non-null, so a null from the
        // server throws a NullPointerException here.
        with(response.batchContentModel!!) {
            // A page as large as pageSize means more may follow. For example, 20 items at offset 0
            // move the offset to 20. A later page of 7 sets hasMore false and leaves the offset at
            // 20.
            setHasMore(contentList!!.size >= getPageSize())
            if (canLoadMore()) {
                setPageOffset(getPageOffset() + getPageSize())
            }
        }

        mvpView.showContent(response.batchContentModel)
    }

    private fun onContentFetchError(folderId: Int, courseId: Int?, isFreeContent: Int?, throwable: Throwable) {
        if (!isViewAttached) return

        setLoading(false)
        mvpView.hideLoading()
        val e = throwable as? RetrofitException

        // A 406 carries a message from the server that is shown directly. Any other failure,
        // including one that is not a RetrofitException, goes to the base handler with a retry
        // bundle.
        if (e?.getCode() == 406) {
            mvpView.showError(e.getErrorMessage())
        } else {
            val bundle = Bundle().apply {
                // The folderId is stored as received, so -1 stays -1 and is again sent as null on
                // retry.
                putInt(PARAM_FOLDER_ID, folderId)
                // The optional values are stored only when non-null, so retryFailedRequest can
                // restore null by checking containsKey.
                courseId?.let { putInt(PARAM_COURSE_ID, it) }
                isFreeContent?.let { putInt(PARAM_IS_FREE_CONTENT, it) }
            }
            handleError(e, bundle, API_GET_CONTENT)
        }
    }

    /**
     * Converts the item into a DownloadContent and hands it to the data layer. The list position
     * is stored with the download.
     */
    override fun queueDownload(item: ContentBaseModel, position: Int) {
        dataManager.startDownload(toVideoModel(item, position))
    }

    fun toVideoModel(item: ContentBaseModel, position: Int): DownloadContent {
        // Parses the duration text into milliseconds. If parsing throws, it falls back to the
        // item's stored millisecond value.
        val duration = try {
            DrawableHelper.durationToMillis(item.duration)
        } catch (e: Exception) {
            item.durationInMiliSecond
        }

        // A null status becomes -1, and the content type is always the video type, whatever the
        // item holds.
        return DownloadContent(
            item.id.toString(),
            item.name,
            item.description,
            item.status ?: -1,
            AppConstants.ONLINE_CONTENT_TYPE.VIDEO.value.toString(),
            item.url,
            position,
            item.vidKey,
            duration
        ).apply {
            videoKeyOtp = item.host
            lastSeek = item.lastSeek
            videoCountAvailable = item.videoCountAvailable ?: -1
            videoDurationAvailable = item.videoDurationAvailable
            videoMaxDuration = item.videoMaxDuration
            videoMaxCount = item.videoMaxCount
            // Each enable flag is 0 only when its matching max is -1, and 1 otherwise. For
            // example, videoMaxCount 5 gives 1.
            maxCountEnals = if (item.videoMaxCount == -1) 0 else 1
            maxDurEnabled = if (item.videoMaxDuration == -1L) 0 else 1
            videoSecuredDownloads = item.securedDownloads
            // These fields get fixed -1 or "-1" values here rather than values taken from the
            // item.
            viewingMode = -1
            courseId = -1
            instituteUploadIds = "-1"
            contentVideos = "-1"
            contentAttachmentId = "-1"
            contentAttachmentName = "-1"
        }
    }

    override fun getContentStatus(contentId: String): Int {
        return dataManager.getContentStatus(contentId)
    }

    fun buildPurchaseParams(
        orderId: String,
        paymentTransactionId: String,
        totalAmount: Long,
        state: String
    ): JsonObject {
        return JsonObject().apply {
            addProperty("orderId", orderId)
            addProperty("paymentTransactionId", paymentTransactionId)
            addProperty("totalAmount", totalAmount)
            addProperty("state", state)
            // isCouponApplied is always sent as 0.
            addProperty("isCouponApplied", 0)
        }
    }

    /**
     * selectedStateKey is not sent with the purchase. It is used only after success, to save the
     * state when setDefaultDetails is true.
     */
    fun purchaseCourse(
        orderId: String,
        razorpayTransactionId: String,
        amount: Long,
        setDefaultDetails: Boolean,
        selectedState: String,
        selectedStateKey: String?
    ) {
        // mvpView is used before any attach check, so a view must be attached when this is called.
        mvpView.showLoading()
        compositeDisposable.add(
            dataManager.subscribeToVideoCart(
                dataManager.currentUserId,
                buildPurchaseParams(orderId, razorpayTransactionId, amount, selectedState),
            ).subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { response ->
                        onCartSubscribed(
                            setDefaultDetails,
                            selectedStateKey,
                            selectedState,
                            response,
                        )
                    },
                    { throwable ->
                        onPurchaseError(
                            orderId, razorpayTransactionId, amount,
                            setDefaultDetails, selectedState, selectedStateKey, throwable
                        )
                    }
                )
        )
    }

    private fun onCartSubscribed(
        setDefaultDetails: Boolean,
        selectedStateKey: String?,
        selectedState: String,
        response: SubscribeCartResponseModel?
    ) {
        if (!isViewAttached) return

        mvpView.hideLoading()
        // The state key and name are saved only when setDefaultDetails is true, and before success
        // is reported to the view.
        if (setDefaultDetails) {
            dataManager.saveVideoUserState(selectedStateKey, selectedState)
        }
        mvpView.onPurchaseSuccess()
    }

    private fun onPurchaseError(
        orderId: String,
        razorpayTransactionId: String,
        amount: Long,
        setDefaultDetails: Boolean,
        selectedState: String,
        selectedStateKey: String?,
        throwable: Throwable
    ) {
        if (!isViewAttached) return

        mvpView.hideLoading()
        // Every argument is stored so retryFailedRequest can repeat the purchase with the same
        // values.
        val bundle = Bundle().apply {
            putString(PARAM_ORDER_ID, orderId)
            putString(PARAM_TRANSACTION_ID, razorpayTransactionId)
            putLong(PARAM_AMOUNT, amount)
            putBoolean(PARAM_SET_DEF, setDefaultDetails)
            putString(PARAM_SELECTED_STATE_NAME, selectedState)
            putString(PARAM_SELECTED_STATE_KEY, selectedStateKey)
        }

        handleError(
            throwable as? RetrofitException,
            bundle,
            API_PURCHASE_COURSE
        )
    }

    /**
     * Dispatches on the tag set by the error handlers, and an unknown tag does nothing. The
     * content branch asserts a non-null bundle, while the other two branches do nothing when the
     * bundle is null.
     */
    override fun retryFailedRequest(bundle: Bundle?, tag: String?) {
        when (tag) {
            API_GET_CONTENT -> {
                bundle!!.let {
                    // Reruns with the current offset and search text. A failed load does not
                    // advance the offset, so the same page is requested again.
                    loadFolderContent(
                        it.getInt(PARAM_FOLDER_ID),
                        if (it.containsKey(PARAM_COURSE_ID)) it.getInt(PARAM_COURSE_ID) else null,
                        if (it.containsKey(PARAM_IS_FREE_CONTENT)) it.getInt(PARAM_IS_FREE_CONTENT) else null
                    )
                }
            }

            API_PURCHASE_COURSE -> {
                bundle?.let {
                    // Missing strings default to empty, except the state key, which may come back
                    // null. A missing amount becomes 0.
                    purchaseCourse(
                        it.getString(PARAM_ORDER_ID, ""),
                        it.getString(PARAM_TRANSACTION_ID, ""),
                        it.getLong(PARAM_AMOUNT),
                        it.getBoolean(PARAM_SET_DEF),
                        it.getString(PARAM_SELECTED_STATE_NAME, ""),
                        it.getString(PARAM_SELECTED_STATE_KEY)
                    )
                }
            }
            API_POST_COURSE_EVENT -> {
                bundle?.let {
                    postCourseEvent(
                        it.getInt(PARAM_COURSE_ID),
                        it.getInt(PARAM_CONTENT_ID),
                        it.getInt(PARAM_CONTENT_TYPE),
                        it.getInt(PARAM_FOLDER_ID)
                    )
                }
            }
        }
    }

    override fun removeContent(contentId: String) {
        dataManager.removeContent(contentId)
    }

    override fun getSearchText(): String? = searchText

    override fun setSearchText(searchText: String?) {
        this.searchText = searchText
    }
    fun getPageSize(): Int = pageSize

    fun getPageOffset(): Int = pageOffset

    fun setPageOffset(pageOffset: Int) {
        this.pageOffset = pageOffset
    }

    override fun hasMore(): Boolean {
        return hasMore
    }

    fun setHasMore(hasMore: Boolean) {
        this.hasMore = hasMore
    }

    /**
     * Returns the same flag as hasMore.
     */
    fun canLoadMore(): Boolean {
        return hasMore
    }

    /**
     * Only the offset is cleared. hasMore keeps its last value until the next successful load.
     */
    override fun resetPageOffset() {
        pageOffset = 0
    }

    override fun isLoading(): Boolean = loading

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    /**
     * Bundle keys and retry tags. Each tag must match between the error handler that sets it and
     * the branch in retryFailedRequest.
     */
    companion object {
        private const val PARAM_FOLDER_ID = "PARAM_FOLDER_ID"
        private const val PARAM_COURSE_ID = "PARAM_COURSE_ID"
        private const val PARAM_IS_FREE_CONTENT = "PARAM_IS_FREE_CONTENT"
        private const val PARAM_CONTENT_ID = "PARAM_CONTENT_ID"
        private const val PARAM_CONTENT_TYPE = "PARAM_CONTENT_TYPE"
        private const val PARAM_ORDER_ID = "PARAM_ORDER_ID"
        private const val PARAM_TRANSACTION_ID = "PARAM_TRANSACTION_ID"
        private const val PARAM_AMOUNT = "PARAM_AMOUNT"
        private const val PARAM_SET_DEF = "PARAM_SET_DEF"
        private const val PARAM_SELECTED_STATE_NAME = "PARAM_SELECTED_STATE_NAME"
        private const val PARAM_SELECTED_STATE_KEY = "PARAM_SELECTED_STATE_KEY"
        private const val API_GET_CONTENT = "API_GET_CONTENT"
        private const val API_POST_COURSE_EVENT = "API_POST_COURSE_EVENT"
        private const val API_PURCHASE_COURSE = "API_PURCHASE_COURSE"
    }
}
