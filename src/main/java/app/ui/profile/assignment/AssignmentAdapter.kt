/*
 * Adapts a list of assignments to a RecyclerView, with a fixed filter row at position 0, one row
 * per assignment and an optional loader row at the end. Item positions are shifted by one for the
 * filter row. For example, with 3 assignments and loading on, the count is 5: positions 1 to 3
 * show items[0] to items[2], and position 4 is the loader.
 */
package app.ui.profile.assignment

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.data.model.studentprofile.Assignment.AssignmentModel
import co.lynde.ukfcw.R

/**
 * The assignments list: a filter entry first (tapping it runs [onFilterClick]), the assignments,
 * and a loader row at the end while loading is on.
 */
class AssignmentAdapter(private val onFilterClick: () -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** Told of a tapped assignment. */
    interface Listener {
        fun onAssignmentClicked(assignmentModel: AssignmentModel)
    }

    /**
     * An owned copy that setItems refills, so later changes to the caller's list do not show until
     * setItems runs again.
     */
    private val items = ArrayList<AssignmentModel>()
    private var listener: Listener? = null
    private var loading = false

    fun attach(listener: Listener) {
        this.listener = listener
    }

    fun setItems(list: ArrayList<AssignmentModel>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun setLoading(loading: Boolean) {
        this.loading = loading
        notifyDataSetChanged()
    }

    fun stopLoadMore() = setLoading(false)

    override fun getItemViewType(position: Int): Int = when {
        position == 0 -> FILTER
        // Any position past the last assignment is the loader row, which exists only while loading
        // is true.
        position <= items.size -> ITEM
        else -> LOADER
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = when (viewType) {
            FILTER -> inflater.inflate(R.layout.item_assignment_filter, parent, false)
            ITEM -> inflater.inflate(R.layout.item_assignment, parent, false)
            else -> inflater.inflate(R.layout.item_loader, parent, false)
        }
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            FILTER -> holder.itemView.setOnClickListener { onFilterClick() }
            // The item layout's root must be a TextView, because binding casts the row view to
            // one.
            ITEM -> {
                // Subtracts one because the filter row takes position 0.
                val assignment = items[position - 1]
                (holder.itemView as TextView).text = assignment.title
                // Taps do nothing before attach is called.
                holder.itemView.setOnClickListener { listener?.onAssignmentClicked(assignment) }
            }
        }
    }

    override fun getItemCount(): Int = 1 + items.size + if (loading) 1 else 0

    private companion object {
        const val FILTER = 0
        const val ITEM = 1
        const val LOADER = 2
    }
}
