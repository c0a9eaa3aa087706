package app.chat.participants

import android.os.Bundle
import app.base.MvpPresenter

/** What the participants screen asks of its presenter: the list with its paging, and the group actions. */
interface ParticipantsContract<V : ParticipantsView> : MvpPresenter<V> {
    fun createGroup(conversationType: Int, conversationName: String, participantIds: ArrayList<Int>)

    /**
     * toClear true asks for a fresh list that replaces the one shown, as refreshParticipants does.
     */
    fun loadParticipants(toClear: Boolean, conversationId: String, search: String)

    fun switchReplyStatus(conversationId: String, targetUserId: Int, replyStatus: Int)

    fun updateGroupName(conversationId: String, name: String)

    fun removeParticipant(conversationId: String, participantId: Int)

    fun onRetry(params: Bundle?, tag: String?)

    fun isLoading(): Boolean

    fun isHasMore(): Boolean

    /**
     * The screen clears this when a page is shown or fails, so paging can go on.
     */
    fun setLoading(loading: Boolean)

    fun setHasMore(loadMore: Boolean)
}
