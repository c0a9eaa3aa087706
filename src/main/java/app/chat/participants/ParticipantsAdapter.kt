/*
 * Holds the participant rows and the set of ids ticked for a new group. The activity adds pages
 * with show and reads the ticks with chosenIds. Taps on the replies and remove buttons go to the
 * Listener, which is the activity, together with that row's participant.
 */
package app.chat.participants

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.data.model.chatV2.ParticipantsResponseModel.Participant
import co.classplus.app.utils.AppConstants
import co.lynde.ukfcw.R

/** The participants' rows: name, a tick to choose them for a new group, replies on/off, remove. */
class ParticipantsAdapter(private val listener: Listener) : RecyclerView.Adapter<ParticipantsAdapter.Holder>() {

    private val participants = ArrayList<Participant>()
    /**
     * Insertion-ordered, so chosenIds returns ids in the order they were ticked. Ticks survive a
     * list refresh, even for participants who are no longer shown.
     */
    private val chosen = LinkedHashSet<Int>()

    fun show(page: List<Participant>, replace: Boolean) {
        // A replace drops the old rows first. Otherwise the page is appended, with no check for
        // participants already present.
        if (replace) participants.clear()
        participants.addAll(page)
        notifyDataSetChanged()
    }

    fun chosenIds() = ArrayList(chosen)

    override fun getItemCount() = participants.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_participant, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val participant = participants[position]
        holder.name.text = participant.name
        // The old listener is removed before isChecked is set, because a recycled row's listener
        // would otherwise add or remove the previous participant's id.
        holder.choose.setOnCheckedChangeListener(null)
        holder.choose.isChecked = participant.id in chosen
        holder.choose.setOnCheckedChangeListener { _, checked -> if (checked) chosen.add(participant.id) else chosen.remove(participant.id) }
        // The label offers the change: a participant whose canReply is NO sees turn_replies_on,
        // and any other value shows turn_replies_off.
        holder.replies.setText(if (participant.canReply == AppConstants.STATUS.NO.value) R.string.turn_replies_on else R.string.turn_replies_off)
        holder.replies.setOnClickListener { listener.onSwitchReplies(participant) }
        holder.remove.setOnClickListener { listener.onRemove(participant) }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tvParticipantName)
        val choose: CheckBox = view.findViewById(R.id.cbParticipant)
        val replies: Button = view.findViewById(R.id.btnReplies)
        val remove: Button = view.findViewById(R.id.btnRemove)
    }

    interface Listener {
        fun onRemove(participant: Participant)

        fun onSwitchReplies(participant: Participant)
    }
}
