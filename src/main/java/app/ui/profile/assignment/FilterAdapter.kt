/*
 * Backs a checkbox list in a filter sheet and keeps the picked ids in a set apart from the rows,
 * so a pick survives collapsing. Every change to the picks goes through changed(), which redraws
 * the list and then tells the listener the count and whether all rows are picked, in that order.
 * When collapsed, it shows min(size, 5) rows: 8 items show 5, then all 8 after refreshViewMore.
 */
package app.ui.profile.assignment

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.ui.common.bottomSheet.MyBottomSheetDTO
import co.lynde.ukfcw.R

/**
 * A filter sheet's checkable list (batches or courses): the first five rows, or all of them, with
 * select all; the listener hears the count picked and whether all are.
 */
class FilterAdapter : RecyclerView.Adapter<FilterAdapter.Holder>() {

    /** Told of every change of the picks. */
    interface Listener {
        fun onSelectAllChanged(isAllSelected: Boolean)

        fun onSelectedCountChanged(count: Int)
    }

    private val items = ArrayList<MyBottomSheetDTO>()
    private val selected = LinkedHashSet<Int>()
    private var listener: Listener? = null
    var isShowingAll: Boolean = false
        private set

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun setItems(list: ArrayList<MyBottomSheetDTO>) {
        items.clear()
        items.addAll(list)
        // Drops picks whose ids are not in the new list, so a reload leaves no stale ids counted.
        selected.retainAll(list.map { it.id }.toSet())
        changed()
    }

    /**
     * Returns a copy, so changes made by the caller do not alter the picks.
     */
    fun getSelectedIds(): Collection<Int>? = HashSet(selected)

    fun setSelectedIds(ids: HashSet<Int>) {
        selected.clear()
        selected.addAll(ids)
        changed()
    }

    fun clearSelection() {
        selected.clear()
        changed()
    }

    fun selectAll() {
        // Adds every item's id, including rows hidden while the list is collapsed.
        items.forEach { selected.add(it.id) }
        changed()
    }

    fun deselectAll() = clearSelection()

    /** Shows all rows when five were shown, else five again. */
    fun refreshViewMore() {
        isShowingAll = !isShowingAll
        notifyDataSetChanged()
    }

    private fun changed() {
        notifyDataSetChanged()
        listener?.onSelectedCountChanged(selected.size)
        // An empty list never counts as all selected.
        listener?.onSelectAllChanged(items.isNotEmpty() && selected.size == items.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_filter_check, parent, false) as CheckBox)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.box.text = item.name
        holder.box.isChecked = item.id in selected
        holder.box.setOnClickListener {
            // The CheckBox has already toggled itself when this runs, so isChecked holds the new
            // state.
            if (holder.box.isChecked) selected.add(item.id) else selected.remove(item.id)
            changed()
        }
    }

    override fun getItemCount(): Int = if (isShowingAll) items.size else minOf(items.size, COLLAPSED)

    /** One checkable row. */
    class Holder(val box: CheckBox) : RecyclerView.ViewHolder(box)

    private companion object {
        const val COLLAPSED = 5
    }
}
