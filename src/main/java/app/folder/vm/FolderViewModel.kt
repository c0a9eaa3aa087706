/*
 * Backs the folder create and edit screens and the tag list they use. Each public request method
 * posts a loading Resource, runs a DataManager call on the io scheduler, and hands the outcome to
 * a private success or error handler on the ui scheduler. Request bodies are built from the shared
 * mutable fields (folderName, folderId, parentFolderId, batchId, batchCode and the tag lists), so
 * callers must set those before calling a request method. On a RetrofitException an error handler
 * packs those fields into a Bundle with an action string and passes both to base; restoreState
 * reverses this, reloading the fields and repeating the matching call. Some calls share one
 * LiveData, so an observer of addFolderResult or editFolderResult cannot tell which call produced
 * a value.
 */
package app.folder.vm

import android.os.Bundle

import androidx.lifecycle.LiveData

import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData

import co.classplus.app.data.model.base.BaseResponseModel
import co.classplus.app.data.model.base.NameId
import co.classplus.app.data.model.freeresources.TagsListModel
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.utils.AppConstants

import app.base.AttachmentView
import app.base.BaseView
import app.base.Resource

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import app.data.DataManager

import app.util.rx.SchedulerProvider

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

/**
 * As an AttachmentView it supplies restoreState and handleError, and compositeDisposable collects
 * the subscription of every request made here.
 */
class FolderViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val compositeDisposable: CompositeDisposable,
    private val schedulerProvider: SchedulerProvider,
    val base: BaseView
) :
    ViewModel(), AttachmentView {

    init {
        // Registers this model with base before any property below is initialised, because Kotlin
        // runs init blocks and property initialisers in declaration order.
        base.attachView(this)
    }

    /**
     * Holds the tag list from getTags wrapped in a loading, success or error Resource.
     */
    private val tagsResult: MutableLiveData<Resource<ArrayList<NameId>>> = MutableLiveData()
    var folderName: String? = null
    /**
     * -1 means unset for folderId, parentFolderId and batchId; parentFolderId and batchId decide
     * which optional keys the request bodies carry.
     */
    var folderId = -1
    var parentFolderId = -1
    var batchId = -1
    /**
     * Passed as is to the batch video add and edit calls, which use it instead of batchId.
     */
    var batchCode: String? = null

    private val addFolderResult: MutableLiveData<Resource<BaseResponseModel>> = MutableLiveData()
    private val addFreeVideosFolderResult: MutableLiveData<Resource<BaseResponseModel>> = MutableLiveData()
    /**
     * Holds candidate tags, not only chosen ones; tagsText and every body builder keep only
     * entries whose isSelected is true.
     */
    var selectedTags = ArrayList<NameId>()

    private val folderResult: MutableLiveData<Resource<BaseResponseModel>> = MutableLiveData()
    private val editFolderResult: MutableLiveData<Resource<BaseResponseModel>> = MutableLiveData()

    fun getTagsResult(): LiveData<Resource<ArrayList<NameId>>> = tagsResult

    fun getAddFolderResult(): LiveData<Resource<BaseResponseModel>> = addFolderResult

    fun getAddFreeVideosFolderResult(): LiveData<Resource<BaseResponseModel>> = addFreeVideosFolderResult

    fun getFolderResult(): LiveData<Resource<BaseResponseModel>> = folderResult

    fun getEditFolderResult(): LiveData<Resource<BaseResponseModel>> = editFolderResult

    /**
     * The edit body builders read this list instead of selectedTags when their all flag is false.
     */
    var originalTags = ArrayList<NameId>()
    /**
     * Joins the names of selected tags with commas and no spaces, e.g. A (selected), B (not), C
     * (selected) gives "A,C"; with no selected tag it is empty.
     */
    val tagsText: String
        get() {
            val stringBuilder = StringBuilder()
            for (tag in selectedTags) {
                if (tag.isSelected) {
                    if (stringBuilder.isEmpty()) {
                        stringBuilder.append(tag.name)
                    } else {
                        stringBuilder.append(",").append(tag.name)
                    }
                }
            }
            return stringBuilder.toString()
        }
    var selectedId = -1

    // Restores the request parameters from the bundle and repeats the given API call.
    override fun restoreState(bundle: Bundle, action: String) {
        // A bundle without the key gives the getInt default rather than -1.
        folderId = bundle.getInt("PARAM_FOLDER_ID")
        // Unlike folderId and batchId, a missing key here restores -1, so the rebuilt body again
        // leaves out parentFolderId.
        parentFolderId = bundle.getInt("PARAM_PARENT_FOLDER_ID", -1)
        folderName = bundle.getString("PARAM_FOLDER_NAME")
        // A missing tag list becomes an empty list, which gives an empty tag array in the rebuilt
        // body.
        selectedTags =
            bundle.getParcelableArrayList("PARAM_FOLDER_TAGS") ?: ArrayList()
        batchId = bundle.getInt("PARAM_BATCH_ID")
        batchCode = bundle.getString("PARAM_BATCH_CODE")
        // Edit retries always pass true, so their bodies are rebuilt from selectedTags; an action
        // not listed here only reloads the fields.
        when (action) {
            "API_EDIT_BATCH_VIDEOS_FOLDER" -> {
                editBatchVideosFolder(true)
            }
            "API_ADD_BATCH_VIDEOS_FOLDER" -> {
                addBatchVideosFolder()
            }
            "API_EDIT_FOLDER" -> {
                editFolder(true)
            }
            "Get_Tags_API" -> {
                fetchTags()
            }
            "API_ADD_FREE_VIDEOS_FOLDER" -> {
                addFreeVideosFolder()
            }
            "API_EDIT_FREE_VIDEOS_FOLDER" -> {
                editFreeVideosFolder(true)
            }
            "API_ADD_FREE_STUDY_FOLDER" -> {
                addFreeStudyFolder()
            }
        }
    }

    private fun onAddFreeStudySuccess(data: BaseResponseModel) {
        // Free study folder adds and batch video folder adds both report through addFolderResult.
        addFolderResult.postValue(Resource.success(data))
    }

    private fun onAddFreeStudyError(throwable: Throwable) {
        // Holds exactly the fields addFreeStudyFolder reads; restoreState overwrites every field,
        // so keys left out here, such as folder id or batch code, come back as 0 or null.
        val data = Bundle()
        // The parent folder id is saved under PARAM_PARENT_FOLDER_ID, the key restoreState reads
        // into parentFolderId.
        data.putInt("PARAM_PARENT_FOLDER_ID", parentFolderId)
        data.putInt("PARAM_BATCH_ID", batchId)
        data.putString("PARAM_FOLDER_NAME", folderName)
        data.putParcelableArrayList("PARAM_FOLDER_TAGS", selectedTags)

        // Only a RetrofitException goes to base together with the bundle and retry action; any
        // other throwable is only posted below.
        if (throwable is RetrofitException)
            handleError(
                throwable,
                data,
                "API_ADD_FREE_STUDY_FOLDER"
            )

        // For a throwable that is not a RetrofitException the as? cast gives null, so the posted
        // Error has a null message.
        addFolderResult.postValue(Resource.error(Error((throwable as? RetrofitException)?.getErrorMessage())))
    }

    private fun onAddBatchVideosSuccess(data: BaseResponseModel) {
        addFolderResult.postValue(Resource.success(data))
    }

    private fun onAddBatchVideosError(throwable: Throwable) {
        val data = Bundle()
        // Saves batchCode rather than batchId because addBatchVideosFolder sends the code.
        data.putInt("PARAM_PARENT_FOLDER_ID", parentFolderId)
        data.putString("PARAM_BATCH_CODE", batchCode)
        data.putString("PARAM_FOLDER_NAME", folderName)
        data.putParcelableArrayList("PARAM_FOLDER_TAGS", selectedTags)

        if (throwable is RetrofitException)
            handleError(
                throwable,
                data,
                "API_ADD_BATCH_VIDEOS_FOLDER"
            )

        addFolderResult.postValue(Resource.error(Error((throwable as? RetrofitException)?.getErrorMessage())))
    }

    private fun onAddFreeVideosSuccess(data: BaseResponseModel) {
        addFreeVideosFolderResult.postValue(Resource.success(data))
    }

    private fun onAddFreeVideosError(throwable: Throwable) {
        // No batch key is saved because addFreeVideosFolder uses neither batchId nor batchCode.
        val data = Bundle()
        data.putInt("PARAM_PARENT_FOLDER_ID", parentFolderId)
        data.putString("PARAM_FOLDER_NAME", folderName)
        data.putParcelableArrayList("PARAM_FOLDER_TAGS", selectedTags)

        if (throwable is RetrofitException)
            handleError(
                throwable,
                data,
                "API_ADD_FREE_VIDEOS_FOLDER"
            )

        addFreeVideosFolderResult.postValue(Resource.error(Error((throwable as? RetrofitException)?.getErrorMessage())))
    }

    private fun onEditBatchVideosSuccess(data: BaseResponseModel) {
        editFolderResult.postValue(Resource.success(data))
    }

    private fun onEditBatchVideosError(throwable: Throwable) {
        val data = Bundle()
        // Saves folderId rather than parentFolderId, since edits address an existing folder by its
        // id.
        data.putInt("PARAM_FOLDER_ID", folderId)
        data.putString("PARAM_BATCH_CODE", batchCode)
        data.putString("PARAM_FOLDER_NAME", folderName)
        data.putParcelableArrayList("PARAM_FOLDER_TAGS", selectedTags)

        if (throwable is RetrofitException)
            handleError(
                throwable,
                data,
                "API_EDIT_BATCH_VIDEOS_FOLDER"
            )

        editFolderResult.postValue(Resource.error(Error((throwable as? RetrofitException)?.getErrorMessage())))
    }

    private fun onEditFolderSuccess(data: BaseResponseModel) {
        editFolderResult.postValue(Resource.success(data))
    }

    private fun onEditFolderError(throwable: Throwable) {
        val data = Bundle()
        // batchId is saved here because buildEditRequestBody adds batch keys only when it is not
        // -1.
        data.putInt("PARAM_FOLDER_ID", folderId)
        data.putString("PARAM_FOLDER_NAME", folderName)
        data.putParcelableArrayList("PARAM_FOLDER_TAGS", selectedTags)
        data.putInt("PARAM_BATCH_ID", batchId)

        if (throwable is RetrofitException)
            handleError(
                throwable,
                data,
                "API_EDIT_FOLDER"
            )

        editFolderResult.postValue(Resource.error(Error((throwable as? RetrofitException)?.getErrorMessage())))
    }

    private fun onEditFreeVideosSuccess(data: BaseResponseModel) {
        editFolderResult.postValue(Resource.success(data))
    }

    private fun onEditFreeVideosError(throwable: Throwable) {
        val data = Bundle()
        // The free video folder edit reads only folderId, folderName and the tags, so nothing else
        // is saved.
        data.putInt("PARAM_FOLDER_ID", folderId)
        data.putString("PARAM_FOLDER_NAME", folderName)
        data.putParcelableArrayList("PARAM_FOLDER_TAGS", selectedTags)

        if (throwable is RetrofitException)
            handleError(
                throwable,
                data,
                "API_EDIT_FREE_VIDEOS_FOLDER"
            )

        editFolderResult.postValue(Resource.error(Error((throwable as? RetrofitException)?.getErrorMessage())))
    }

    private fun onTagsSuccess(tagsListModel: TagsListModel) {
        // Posts only the nested list, so observers never see the rest of TagsListModel.
        tagsResult.postValue(Resource.success(tagsListModel.tagsList.list))
    }

    private fun onTagsError(throwable: Throwable) {
        if (throwable is RetrofitException)
            // No bundle is passed because fetchTags reads none of the fields, so a retry needs
            // nothing restored.
            handleError(
                throwable,
                null,
                "Get_Tags_API"
            )

        tagsResult.postValue(Resource.error(Error((throwable as? RetrofitException)?.getErrorMessage())))
    }

    override fun handleError(error: RetrofitException, data: Bundle?, action: String?) {
        // Delegates unchanged to base, which receives the bundle and action used later by
        // restoreState.
        base.handleError(error, data, action)
    }

    fun fetchTags() {
        // Loading is posted before the call is subscribed, so observers see it before any success
        // or error.
        tagsResult.postValue(Resource.loading())
        compositeDisposable.add(
            dataManager.getTags(
                dataManager.getAuthToken(),
                AppConstants.STATUS.NO.value,
                null, null
            )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ tagsListModel -> onTagsSuccess(tagsListModel) }
                ) { throwable: Throwable -> onTagsError(throwable) }
        )
    }

    fun addFreeStudyFolder() {
        addFolderResult.postValue(Resource.loading())
        // The token is read once when the request is built, not when it is retried.
        val auth = dataManager.getAuthToken()
        // The call gets an empty string when no batch is set (-1) and the number as text
        // otherwise, e.g. 42 becomes "42".
        val batchIdText = if (batchId != -1) batchId.toString() else ""
        // The body is built at call time, so later field changes do not affect a request already
        // sent.
        compositeDisposable.add(
            dataManager.addFreeStudyFolder(
                auth,
                batchIdText,
                buildFreeStudyFolderBody()
            )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ model -> onAddFreeStudySuccess(model) }
                ) { throwable: Throwable -> onAddFreeStudyError(throwable) }
        )
    }

    fun addBatchVideosFolder() {
        addFolderResult.postValue(Resource.loading())
        // Sends batchCode in place of batchId; buildFolderBody adds no batch key.
        compositeDisposable.add(
            dataManager.addBatchVideosFolder(
                dataManager.getAuthToken(), batchCode, buildFolderBody()
            )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ model -> onAddBatchVideosSuccess(model) },
                    { throwable -> onAddBatchVideosError(throwable) })
        )
    }

    fun addFreeVideosFolder() {
        // Reports to its own LiveData, unlike the other two add calls, which share
        // addFolderResult.
        addFreeVideosFolderResult.postValue(Resource.loading())
        compositeDisposable.add(
            dataManager.addFreeVideosFolder(
                dataManager.getAuthToken(), buildFolderBody()
            )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ model -> onAddFreeVideosSuccess(model) },
                    { throwable -> onAddFreeVideosError(throwable) })
        )
    }

    /**
     * all chooses the tag source: true sends selected entries of selectedTags, false those of
     * originalTags.
     */
    fun editBatchVideosFolder(all: Boolean) {
        editFolderResult.postValue(Resource.loading())
        compositeDisposable.add(
            dataManager.editBatchVideosFolder(
                dataManager.getAuthToken(), batchCode, folderId, buildTagsRequestBody(all)
            )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ model -> onEditBatchVideosSuccess(model) },
                    { throwable -> onEditBatchVideosError(throwable) })
        )
    }

    fun editFolder(all: Boolean) {
        editFolderResult.postValue(Resource.loading())
        // Uses buildEditRequestBody, which adds batch keys when batchId is set, unlike the two
        // video folder edits.
        compositeDisposable.add(
            dataManager.editFolder(
                dataManager.getAuthToken(), folderId, buildEditRequestBody(all)
            )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ model -> onEditFolderSuccess(model) },
                    { throwable -> onEditFolderError(throwable) })
        )
    }

    fun editFreeVideosFolder(all: Boolean) {
        editFolderResult.postValue(Resource.loading())
        compositeDisposable.add(
            dataManager.editFreeVideosFolder(
                dataManager.getAuthToken(), folderId, buildTagsRequestBody(all)
            )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ model -> onEditFreeVideosSuccess(model) },
                    { throwable -> onEditFreeVideosError(throwable) })
        )
    }

    /**
     * Example: name "Notes", parentFolderId -1, batchId 7, tags id 3 selected and id 5 not give
     * name "Notes", batchFreeResource set to the YES status value, and tagsIdColl [3], with no
     * parentFolderId key.
     */
    private fun buildFreeStudyFolderBody(): JsonObject {
        val jsonObject = JsonObject()
        // The name key is left out entirely when folderName is null.
        folderName?.let { jsonObject.addProperty("name", it) }

        if (parentFolderId != -1)
            jsonObject.addProperty("parentFolderId", parentFolderId)

        if (batchId != -1)
            jsonObject.addProperty("batchFreeResource", AppConstants.STATUS.YES.value)

        val jsonArray = JsonArray()
        for (nameId in selectedTags) {
            if (nameId.isSelected) {
                jsonArray.add(nameId.id)
            }
        }

        jsonObject.add("tagsIdColl", jsonArray)

        return jsonObject
    }

    /**
     * Same as buildFreeStudyFolderBody minus the batch flag; the add calls that use it pass any
     * batch reference separately.
     */
    private fun buildFolderBody(): JsonObject {
        val jsonObject = JsonObject()
        folderName?.let { jsonObject.addProperty("name", it) }

        if (parentFolderId != -1)
            jsonObject.addProperty("parentFolderId", parentFolderId)

        val jsonArray = JsonArray()
        for (nameId in selectedTags) {
            if (nameId.isSelected) {
                jsonArray.add(nameId.id)
            }
        }

        jsonObject.add("tagsIdColl", jsonArray)

        return jsonObject
    }

    /**
     * Uses the key "tags", not "tagsIdColl" as the add bodies do, and writes name even when
     * folderName is null.
     */
    private fun buildTagsRequestBody(all: Boolean): JsonObject {
        val jsonObject = JsonObject()
        jsonObject.addProperty("name", folderName)
        val jsonArray = JsonArray()
        for (nameId in if (all) selectedTags else originalTags) {
            if (nameId.isSelected)
                jsonArray.add(nameId.id)
        }

        jsonObject.add("tags", jsonArray)
        return jsonObject
    }

    /**
     * Both batch keys appear together, and only when batchId is not -1; e.g. batchId 7 adds
     * batchId 7 and batchFreeResource.
     */
    private fun buildEditRequestBody(all: Boolean): JsonObject {
        val jsonObject = JsonObject()
        jsonObject.addProperty("name", folderName)
        if (batchId != -1) {
            jsonObject.addProperty("batchId", batchId)
        }
        if (batchId != -1) {
            jsonObject.addProperty("batchFreeResource", AppConstants.STATUS.YES.value)
        }
        val jsonArray = JsonArray()
        for (nameId in if (all) selectedTags else originalTags) {
            if (nameId.isSelected) {
                jsonArray.add(nameId.id)
            }
        }

        jsonObject.add("tags", jsonArray)
        return jsonObject
    }
}
