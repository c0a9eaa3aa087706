/*
 * Shows a conversation's participants and lets the user act on them. ParticipantsPresenter makes
 * the requests and calls back through ParticipantsView. Paging and search share one path:
 * refreshParticipants asks for a fresh first page with the current search text, and the scroll
 * listener asks for the next page once the last row is visible. The presenter's loading and
 * hasMore flags gate that listener, and showParticipants and showRetry clear the loading flag so
 * that the next page can be asked for.
 */
package app.chat.participants

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.chat.options.ChatOptionsSheet
import app.util.AppNavigator
import co.classplus.app.data.model.chatV2.BottomSheetOption
import co.classplus.app.data.model.chatV2.ParticipantsResponseModel
import co.classplus.app.data.model.common.deeplink.DeeplinkModel
import co.classplus.app.ui.base.BaseActivity
import co.classplus.app.utils.AppConstants
import co.lynde.ukfcw.R
import javax.inject.Inject

/**
 * The participants of a conversation (id in the extra PARAM_CONVERSATION_ID): lists them page by
 * page with search, renames the group, removes a participant, turns a participant's replies on or
 * off, makes a new group of the ticked participants, and opens the chat options sheet.
 */
class ParticipantsActivity : BaseActivity(), ParticipantsView, ParticipantsAdapter.Listener {

    @Inject
    lateinit var presenter: ParticipantsPresenter<ParticipantsView>

    /**
     * Set to an empty string when the extra is missing; requests are still sent with it.
     */
    private lateinit var conversationId: String
    private val adapter = ParticipantsAdapter(this)
    /**
     * Starts empty and is replaced each time a response brings options, so a sheet opened before
     * the first response shows no options.
     */
    private var options = ArrayList<BottomSheetOption>()
    private lateinit var etSearch: EditText
    private lateinit var etGroupName: EditText
    private lateinit var tvGroupName: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_participants)
        // Injection and onAttach come before any listener can call the presenter. The
        // refreshParticipants call at the end runs only after the views it reads have been found.
        mActivityComponent.inject(this)
        presenter.onAttach(this)
        conversationId = intent.getStringExtra(PARAM_CONVERSATION_ID) ?: ""
        etSearch = findViewById(R.id.etSearch)
        etGroupName = findViewById(R.id.etGroupName)
        tvGroupName = findViewById(R.id.tvGroupName)
        val rv = findViewById<RecyclerView>(R.id.rvParticipants)
        val layoutManager = LinearLayoutManager(this)
        rv.layoutManager = layoutManager
        rv.adapter = adapter
        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Runs on every scroll step, so the isLoading check keeps a second request for the
                // same page from going out. The itemCount > 0 check keeps an empty list from
                // asking for a next page.
                if (layoutManager.findLastVisibleItemPosition() >= adapter.itemCount - 1 && adapter.itemCount > 0
                    && !presenter.isLoading() && presenter.isHasMore()
                ) presenter.loadParticipants(false, conversationId, query())
            }
        })
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Each edit starts again from the first page with the new text, which replaces the
            // whole list.
            override fun afterTextChanged(s: Editable?) = refreshParticipants()
        })
        findViewById<TextView>(R.id.btnRename).setOnClickListener {
            presenter.updateGroupName(conversationId, etGroupName.text.toString())
        }
        findViewById<TextView>(R.id.btnCreateGroup).setOnClickListener {
            // Uses the typed name and the participants ticked in the adapter, in the order they
            // were ticked; CONVERSATION_TYPE_GROUP is 2.
            presenter.createGroup(CONVERSATION_TYPE_GROUP, etGroupName.text.toString(), adapter.chosenIds())
        }
        findViewById<TextView>(R.id.btnOptions).setOnClickListener { ChatOptionsSheet(this, options).show() }
        refreshParticipants()
    }

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

    private fun query() = etSearch.text.toString()

    override fun retry(bundle: Bundle?, tag: String?) = presenter.onRetry(bundle, tag)

    override fun showProgress() = showLoading()

    override fun hideProgress() = hideLoading()

    /** A failed page ends its load, so paging can go on after the retry. */
    override fun showRetry(message: String?, bundle: Bundle?, tag: String?) {
        // Without this, the loading flag would stay set after a failed page, and the scroll
        // listener would never ask for more.
        presenter.setLoading(false)
        super.showRetry(message, bundle, tag)
    }

    override fun showParticipants(response: ParticipantsResponseModel, toClear: Boolean, participants: ArrayList<ParticipantsResponseModel.Participant>) {
        response.participantsResponse?.conversationName?.let { tvGroupName.text = it }
        response.participantsResponse?.options?.let { options = it }
        presenter.setLoading(false)
        adapter.show(participants, toClear)
    }

    override fun showMessageRes(message: Int) = showMessage(getString(message))

    override fun refreshParticipants() = presenter.loadParticipants(true, conversationId, query())

    override fun updateGroupNameUi(name: String) {
        tvGroupName.text = name
    }

    override fun navigateToConversation(conversationId: String) {
        // Opens the conversation through the app's deeplink routing, with ROUTE_CONVERSATION as
        // the screen and the id as its first parameter.
        AppNavigator.openDeeplink(this, DeeplinkModel().apply { screen = ROUTE_CONVERSATION; paramOne = conversationId })
    }

    override fun onRemove(participant: ParticipantsResponseModel.Participant) =
        presenter.removeParticipant(conversationId, participant.id)

    /**
     * Asks for the opposite of the participant's current state: NO becomes YES, and any other
     * value, YES included, becomes NO.
     */
    override fun onSwitchReplies(participant: ParticipantsResponseModel.Participant) =
        presenter.switchReplyStatus(conversationId, participant.id, if (participant.canReply == AppConstants.STATUS.NO.value) AppConstants.STATUS.YES.value else AppConstants.STATUS.NO.value)

    companion object {
        const val PARAM_CONVERSATION_ID = "PARAM_CONVERSATION_ID"
        const val ROUTE_PARTICIPANTS = "CHAT_PARTICIPANTS"
        const val ROUTE_CONVERSATION = "CHAT_CONVERSATION"
        /** The conversation type of a group, as the backend numbers it. */
        const val CONVERSATION_TYPE_GROUP = 2
    }
}
