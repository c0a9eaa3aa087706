package app.chat.conversation

import android.os.Bundle
import android.widget.TextView
import app.chat.participants.ParticipantsActivity
import co.classplus.app.ui.base.BaseActivity

/** The conversation screen, which lies outside this code: it shows the conversation's id. */
class ConversationActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the id under ParticipantsActivity's extra key; without the extra the screen shows
        // no text.
        setContentView(TextView(this).apply { text = intent.getStringExtra(ParticipantsActivity.PARAM_CONVERSATION_ID) })
    }
}
