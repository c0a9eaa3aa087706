/*
 * Shows batches in a RecyclerView, each row with the batch name and a round indicator whose
 * drawable reflects the batch's selected flag. The selection state lives on the BatchList items
 * themselves, not in the adapter. Tapping an indicator or calling selectAll changes those items
 * and then redraws every row, and the caller reads the choices back through batchList.
 */
package app.batch.select

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import co.classplus.app.data.model.batch.list.BatchList
import co.lynde.ukfcw.R

import app.util.DrawableHelper

class BatchSelectAdapter(context: Context, batchList: ArrayList<BatchList>) :
    RecyclerView.Adapter<BatchSelectAdapter.BatchViewHolder>() {

    /**
     * Holds the same list instance given to the constructor, so selection flags changed here are
     * seen by whoever passed the list in.
     */
    var batchList: ArrayList<BatchList> = batchList
        private set
    private var context: Context = context
    private var inflater: LayoutInflater? = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BatchViewHolder {
        val view = inflater!!.inflate(R.layout.item_select_single, parent, false)
        return BatchViewHolder(view)
    }

    override fun getItemCount(): Int {
        return batchList.size
    }

    override fun onBindViewHolder(holder: BatchViewHolder, position: Int) {
        val batch = batchList[position]
        holder.nameText.text = batch.name
        // Both branches set a background because a recycled holder keeps the drawable from the row
        // it showed before.
        val isSelected = batch.isSelected
        if (isSelected) {
            holder.selectedLayout.setBackgroundDrawable(
                DrawableHelper.getDrawable(
                    R.drawable.shape_circle_filled_green,
                    context
                )
            )
        } else {
            holder.selectedLayout.setBackgroundDrawable(
                DrawableHelper.getDrawable(
                    R.drawable.shape_circle_filled_white_gray_outline,
                    context
                )
            )
        }
        // The listener is set on every bind so that it captures the batch now at this position,
        // not one from an earlier bind.
        holder.selectedLayout.setOnClickListener {
            toggleSelection(batch, this, it)
        }
    }

    private fun toggleSelection(
        batch: BatchList, adapter: BatchSelectAdapter,
        view: View
    ) {
        batch.setIsSelected(!batch.isSelected)
        adapter.notifyDataSetChanged()
    }

    inner class BatchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val selectedLayout: RelativeLayout = itemView.findViewById(R.id.rl_selected)
        val nameText: TextView = itemView.findViewById(R.id.tv_name)

        init {
            itemView.setOnClickListener {
            }
        }
    }

    /**
     * Sets every batch to the same state in one pass, then refreshes once. On an empty list only
     * the refresh happens.
     */
    fun selectAll(select: Boolean) {
        for (batch in batchList)
            batch.setIsSelected(select)
        notifyDataSetChanged()
    }
}
