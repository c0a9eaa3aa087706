package app.chat.participants

import androidx.annotation.StringRes
import app.base.MvpView
import co.classplus.app.data.model.chatV2.ParticipantsResponseModel

/** The participants screen as its presenter drives it. */
interface ParticipantsView : MvpView {
    fun showProgress()

    fun hideProgress()

    /** Shows a page of participants; [toClear] replaces the list, otherwise the page is appended. */
    fun showParticipants(response: ParticipantsResponseModel, toClear: Boolean, participants: ArrayList<ParticipantsResponseModel.Participant>)

    /**
     * A string resource id, which the screen turns into text.
     */
    fun showMessageRes(@StringRes message: Int)

    /**
     * Reloads from the first page with the current search text.
     */
    fun refreshParticipants()

    fun updateGroupNameUi(name: String)

    fun navigateToConversation(conversationId: String)
}
