package co.classplus.app.data.model.chat

/** The backend's answer to creating a conversation: the new conversation's id. */
class CreateConversationResponse(val conversationDetail: ConversationDetail = ConversationDetail()) {
    /**
     * Every field has a default, so a missing field keeps that default.
     */
    class ConversationDetail(val conversationId: String = "")
}
