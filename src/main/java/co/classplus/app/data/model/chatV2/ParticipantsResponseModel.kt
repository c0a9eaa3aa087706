package co.classplus.app.data.model.chatV2

/** The backend's page of a conversation's participants, with the conversation's name and options. */
class ParticipantsResponseModel(val participantsResponse: ParticipantsResponse? = null) {

    /**
     * Every field can be null when left out. canReply defaults to 1, so a participant whose entry
     * omits it may reply.
     */
    class ParticipantsResponse(
        val conversationName: String? = null,
        val participantList: ArrayList<Participant>? = null,
        val options: ArrayList<BottomSheetOption>? = null
    )

    /** A participant as the list shows it; canReply is 1 when the participant may reply. */
    class Participant(val id: Int = 0, val name: String? = null, val canReply: Int = 1)
}
