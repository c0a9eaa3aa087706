/*
 * Presenter for a chat participants screen: it pages through a conversation's participants,
 * creates a group, renames it, removes a member and turns a member's replies on or off, all
 * through DataManager. Each public action builds a JSON body, runs the request on the io
 * scheduler, delivers the result on the ui scheduler and adds the subscription to
 * compositeDisposable. Success handlers update the view. Error handlers put the call's arguments
 * into a Bundle under an API tag and pass both to handleError, and onRetry reads them back to
 * repeat the same call. The paging fields are shared by loadParticipants, onParticipantsLoaded and
 * resetPagination.
 */
package app.chat.participants

import android.os.Bundle
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.base.BaseResponseModel
import co.classplus.app.data.model.chat.CreateConversationResponse
import co.classplus.app.data.model.chatV2.ParticipantsResponseModel
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BasePresenter
import co.classplus.app.utils.AppConstants
import co.lynde.ukfcw.R
import app.data.DataManager
import app.util.rx.SchedulerProvider
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class ParticipantsPresenter<V : ParticipantsView> @Inject constructor(dataManager: DataManager,
                                                                      schedulerProvider: SchedulerProvider,
                                                                      compositeDisposable: CompositeDisposable) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), ParticipantsContract<V> {

    /**
     * Set to true when a participants request starts and read through isLoading.
     */
    private var loading = false
    /**
     * Becomes false once a page comes back shorter than limit, and resetPagination sets it back to
     * true.
     */
    private var hasMore = true
    /**
     * Start index of the next page; it grows by limit after each full page, so after two full
     * pages it is 40.
     */
    private var offset = 0
    /**
     * Page size sent with each participants request and compared with the length of the returned
     * page.
     */
    private var limit = 20

    companion object {
        /**
         * Tags naming which request failed; handleError receives them and onRetry matches on them.
         */
        private const val API_GET_PARTICIPANTS_LIST = "API_GET_PARTICIPANTS_LIST"
        private const val API_CREATE_GROUP = "API_CREATE_GROUP"
        private const val API_UPDATE_GROUP_NAME = "API_UPDATE_GROUP_NAME"
        private const val API_REMOVE_PARTICIPANT = "API_REMOVE_PARTICIPANT"
        private const val API_SWITCH_REPLY_STATUS = "API_SWITCH_REPLY_STATUS"

        /**
         * Bundle keys for the arguments saved for a retry; the last two are public, the rest
         * private.
         */
        private const val PARAM_GROUP_NAME = "PARAM_GROUP_NAME"
        private const val PARAM_QUERY = "PARAM_QUERY"
        private const val PARAM_TO_CLEAR = "PARAM_TO_CLEAR"
        private const val PARAM_CONVERSATION_ID = "PARAM_CONVERSATION_ID"
        private const val PARAM_REPLY_STATUS = "PARAM_REPLY_STATUS"
        private const val PARAM_PARTICIPANT_ID = "PARAM_PARTICIPANT_ID"
        const val PARAM_CONVERSATION_LIST = "PARAM_CONVERSATION_LIST"
        const val PARAM_CONVERSATION_TYPE = "PARAM_CONVERSATION_TYPE"
    }

    /**
     * Sends the body from buildCreateGroupRequest under the current user id; on success the view
     * opens the new conversation.
     */
    override fun createGroup(conversationType: Int, conversationName: String, participantIds: ArrayList<Int>) {
        mvpView.showProgress()
        compositeDisposable.add(dataManager.createConversation(dataManager.getUserId(), buildCreateGroupRequest(conversationType, conversationName, participantIds))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ onCreateGroupSuccess(it) }, { onCreateGroupError(conversationType, conversationName, participantIds, it) }))
    }


    /**
     * When toClear is set, pagination is reset before the request is built, so the fetch reads
     * offset 0; otherwise it reads the offset left by the last full page.
     */
    override fun loadParticipants(toClear: Boolean, conversationId: String, search: String) {
        mvpView.showProgress()
        setLoading(true)
        if (toClear) resetPagination()

        compositeDisposable.add(dataManager.getParticipants(dataManager.getUserId(), conversationId, search, limit, offset)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ onParticipantsLoaded(it, toClear) }, { onParticipantsError(toClear, conversationId, search, it) }))
    }

    /**
     * An empty name and action -1 make the builder send canReply, unless replyStatus is itself -1;
     * the target user goes in participantId.
     */
    override fun switchReplyStatus(conversationId: String, targetUserId: Int, replyStatus: Int) {
        compositeDisposable.add(dataManager.switchReplyStatus(dataManager.getUserId(), buildSwitchReplyRequest(conversationId, targetUserId, "", replyStatus, -1))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ onReplyStatusSwitched(replyStatus, it) }, { onReplyStatusError(conversationId, targetUserId, replyStatus, it) }))
    }


    /**
     * Participant -1 leaves out the participant list, and a non-empty name is sent as
     * conversationName; with an empty name, action and reply status are both -1, so the body holds
     * only _conversationId.
     */
    override fun updateGroupName(conversationId: String, name: String) {
        compositeDisposable.add(dataManager.updateGroup(dataManager.getUserId(), buildGroupUpdateRequest(conversationId, -1, name, -1, -1))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ onGroupNameUpdated(name, it) }, { onGroupNameError(conversationId, name, it) }))
    }

    /**
     * An empty name with action 0 gives a body of _conversationId, a one-element participantIdList
     * and action 0.
     */
    override fun removeParticipant(conversationId: String, participantId: Int) {
        compositeDisposable.add(dataManager.removeParticipant(dataManager.getUserId(), buildGroupUpdateRequest(conversationId, participantId, "", -1, 0))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ onParticipantRemoved(it) }, { onRemoveParticipantError(conversationId, participantId, it) }))
    }


    /**
     * A null response or list leaves pagination as it was, and the view then gets an empty list.
     */
    private fun onParticipantsLoaded(response: ParticipantsResponseModel, toClear: Boolean) {
        if (!isViewAttached()) return

        // A page shorter than the limit means there is nothing more to load
        response.participantsResponse?.participantList?.let {
            // With limit 20, a page of 7 sets hasMore to false and keeps offset; a page of 20
            // keeps hasMore true and moves offset from 0 to 20.
            if (it.size < limit)
                setHasMore(false)
            else {
                setHasMore(true)
                offset += limit
            }
        }

        mvpView.hideProgress()
        // The view gets a new ArrayList copied from the response list, or an empty one when the
        // list is null.
        mvpView.showParticipants(response, toClear, ArrayList(response.participantsResponse?.participantList?.toList()
                ?: arrayListOf()))
    }

    private fun onParticipantsError(toClear: Boolean, conversationId: String, query: String, throwable: Throwable) {
        if (!isViewAttached()) return

        mvpView.hideProgress()
        // A throwable that is not a RetrofitException becomes null here and is still passed to
        // handleError.
        val exception = throwable as? RetrofitException
        val params = Bundle().apply {
            putString(PARAM_CONVERSATION_ID, conversationId)
            putString(PARAM_QUERY, query)
            putBoolean(PARAM_TO_CLEAR, toClear)
        }
        // The tag and Bundle passed here are what onRetry later receives to repeat the request.
        handleError(exception, params, API_GET_PARTICIPANTS_LIST)
    }

    /**
     * After a removal the view shows a message and is asked to refresh the list.
     */
    private fun onParticipantRemoved(baseResponseModel: BaseResponseModel) {
        if (!isViewAttached()) return

        mvpView.showMessage(ClassplusApplication.context.getString(R.string.participant_removed))
        mvpView.refreshParticipants()
        mvpView.hideProgress()
    }

    private fun onRemoveParticipantError(conversationId: String, participantId: Int, throwable: Throwable) {
        if (!isViewAttached()) return

        mvpView.hideProgress()
        val exception = throwable as? RetrofitException
        val params = Bundle().apply {
            putString(PARAM_CONVERSATION_ID, conversationId)
            putInt(PARAM_PARTICIPANT_ID, participantId)
        }
        handleError(exception, params, API_REMOVE_PARTICIPANT)
    }


    private fun onReplyStatusSwitched(replyStatus: Int, baseResponseModel: BaseResponseModel) {
        if (!isViewAttached()) return

        // Only the STATUS.NO value shows the turned-off message; any other status shows the
        // turned-on one.
        if (replyStatus == AppConstants.STATUS.NO.value)
            mvpView.showMessageRes(R.string.replies_are_turned_off)
        else
            mvpView.showMessage(ClassplusApplication.context.getString(R.string.replies_are_turned_on))
        mvpView.refreshParticipants()
        mvpView.hideProgress()

    }

    private fun onReplyStatusError(conversationId: String, targetUserId: Int, replyStatus: Int, throwable: Throwable) {
        if (!isViewAttached()) return

        mvpView.hideProgress()
        val exception = throwable as? RetrofitException
        val params = Bundle().apply {
            putString(PARAM_CONVERSATION_ID, conversationId)
            putInt(PARAM_PARTICIPANT_ID, targetUserId)
            putInt(PARAM_REPLY_STATUS, replyStatus)
        }
        handleError(exception, params, API_SWITCH_REPLY_STATUS)
    }

    /**
     * The view gets the name that was sent, not a value read from the response.
     */
    private fun onGroupNameUpdated(conversationName: String, baseResponseModel: BaseResponseModel) {
        if (!isViewAttached()) return

        mvpView.updateGroupNameUi(conversationName)
        mvpView.hideProgress()

    }

    private fun onGroupNameError(conversationId: String, conversationName: String, throwable: Throwable) {
        if (!isViewAttached()) return

        mvpView.hideProgress()
        val exception = throwable as? RetrofitException
        val params = Bundle().apply {
            putString(PARAM_CONVERSATION_ID, conversationId)
            putString(PARAM_GROUP_NAME, conversationName)
        }
        handleError(exception, params, API_UPDATE_GROUP_NAME)
    }

    private fun onCreateGroupSuccess(response: CreateConversationResponse) {
        mvpView.hideProgress()
        // The new conversation's id comes from the response's conversationDetail.
        mvpView.navigateToConversation(response.conversationDetail.conversationId)
    }

    private fun onCreateGroupError(conversationType: Int, conversationName: String, participantList: ArrayList<Int>, throwable: Throwable) {
        if (!isViewAttached()) return

        mvpView.hideProgress()
        val exception = throwable as? RetrofitException
        val params = Bundle().apply {
            putInt(PARAM_CONVERSATION_TYPE, conversationType)
            putString(PARAM_GROUP_NAME, conversationName)
            // The participant ids are stored as an integer ArrayList so onRetry can read the same
            // list back.
            putIntegerArrayList(PARAM_CONVERSATION_LIST, participantList)
        }
        handleError(exception, params, API_CREATE_GROUP)
    }


    /**
     * Each known tag reads its arguments back from the Bundle and calls the matching public method
     * again, so a retry follows the same path, including its error handling; a null Bundle or an
     * unknown tag does nothing.
     */
    override fun onRetry(params: Bundle?, tag: String?) {
        when (tag) {
            API_GET_PARTICIPANTS_LIST -> {
                params?.let {
                   // Missing keys fall back to false, "N/A" and an empty query.
                   val toClear = it.getBoolean(PARAM_TO_CLEAR, false)
                    val conversationId = it.getString(PARAM_CONVERSATION_ID, "N/A")
                    val query = it.getString(PARAM_QUERY, "")

                    loadParticipants(toClear, conversationId, query)
                }
            }
            API_REMOVE_PARTICIPANT -> {
                params?.let {
                    val conversationId = it.getString(PARAM_CONVERSATION_ID, "N/A")
                    // A missing participant id is read as 0.
                    val participantId = it.getInt(PARAM_PARTICIPANT_ID)
                    removeParticipant(conversationId, participantId)
                }
            }

            API_SWITCH_REPLY_STATUS -> {
                params?.let {
                    val conversationId = it.getString(PARAM_CONVERSATION_ID, "N/A")
                    val targetUserId = it.getInt(PARAM_PARTICIPANT_ID)
                    // A missing status is read as -1, and the builder then leaves out canReply.
                    val replyStatus = it.getInt(PARAM_REPLY_STATUS, -1)
                    switchReplyStatus(conversationId, targetUserId, replyStatus)
                }
            }

            API_UPDATE_GROUP_NAME -> {
                params?.let {
                    val conversationId = it.getString(PARAM_CONVERSATION_ID, "N/A")
                    val name = it.getString(PARAM_GROUP_NAME, "N/A")

                    updateGroupName(conversationId, name)
                }
            }

            API_CREATE_GROUP -> {
                params?.let {
                    // A missing conversation type is read as 0, and a missing name as an empty
                    // string.
                    val conversationType = it.getInt(PARAM_CONVERSATION_TYPE)
                    val conversationName = it.getString(PARAM_GROUP_NAME, "")
                    val participantList = it.getIntegerArrayList(PARAM_CONVERSATION_LIST)!!

                    createGroup(conversationType, conversationName, participantList)
                }
            }
        }
    }


    /**
     * Puts paging back at the first page; loadParticipants calls it when toClear is set.
     */
    fun resetPagination() {
        offset = 0
        setHasMore(true)
    }

    override fun isLoading(): Boolean {
        return loading
    }

    override fun isHasMore(): Boolean {
        return hasMore
    }

    override fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    override fun setHasMore(loadMore: Boolean) {
        hasMore = loadMore
    }

    /**
     * Here -1 means "not given": participantId is added only when the target is not -1. The name
     * takes priority over action, and action over canReply, so ("c1", 5, "", 1, -1) gives
     * {_conversationId:"c1", participantId:5, canReply:1}.
     */
    fun buildSwitchReplyRequest(conversationId: String, targetUserId: Int, conversationName: String, replyStatus: Int, action: Int): JsonObject {
        return JsonObject().apply {
            addProperty("_conversationId", conversationId)
            if (targetUserId != -1)
                addProperty("participantId", targetUserId)
            // Only one of name, action or reply status is sent, in that order
            if (conversationName.isNotEmpty())
                addProperty("conversationName", conversationName)
            else
                if (action != -1) addProperty("action", action) else if (replyStatus != -1) {
                    addProperty("canReply", replyStatus)
                }
        }
    }

    /**
     * Same rules as buildSwitchReplyRequest, except that the target goes in participantIdList as a
     * one-element array; for removeParticipant("c1", 5) the body is {_conversationId:"c1",
     * participantIdList:[5], action:0}.
     */
    fun buildGroupUpdateRequest(conversationId: String, targetUserId: Int, conversationName: String, replyStatus: Int, action: Int): JsonObject {
        return JsonObject().apply {
            addProperty("_conversationId", conversationId)
            if (targetUserId != -1)
                // Gson with a TypeToken for ArrayList<Int> turns the single id into a JsonArray.
                add("participantIdList", Gson().toJsonTree(arrayListOf<Int>().apply { add(targetUserId) }, object : TypeToken<ArrayList<Int>>() {}.type).asJsonArray)
            // Only one of name, action or reply status is sent, in that order
            if (conversationName.isNotEmpty())
                addProperty("conversationName", conversationName)
            else
                if (action != -1) addProperty("action", action) else if (replyStatus != -1) {
                    addProperty("canReply", replyStatus)
                }
        }
    }

    /**
     * Type and name are always added, even when the name is empty, and the participant ids are
     * sent as a JSON array.
     */
    fun buildCreateGroupRequest(conversationType: Int, conversationName: String, participantList: ArrayList<Int>): JsonObject {
        return JsonObject().apply {
            addProperty("conversationType", conversationType)
            addProperty("conversationName", conversationName)

            // The conversationSource field is added only when isChatV2Enabled() returns true;
            // otherwise the key is absent.
            if (isChatV2Enabled())
                addProperty("conversationSource", 8)


            add("participantList", Gson().toJsonTree(participantList, object : TypeToken<ArrayList<Int>>() {}.type).asJsonArray)
        }
    }
}
