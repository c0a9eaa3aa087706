/*
 * Renders a list of batches as RecyclerView rows: a name, an optional label description, up to
 * three student avatars with a count, and a spacer whose visibility depends on being the last row.
 * onCreateViewHolder inflates the item binding, onBindViewHolder fills it from the batch at that
 * position and hands avatars to bindStudentAvatars, and a row tap passes the bound batch to the
 * optional listener. updateBatches changes the same list the adapter reads and then requests a
 * full refresh.
 */
package app.ui.batch.list

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.data.model.base.StudentBaseModel
import co.classplus.app.data.model.base.UserBaseModel
import co.classplus.app.data.model.batchV2.BatchesListingModel
import co.lynde.ukfcw.R
import app.databinding.ItemBatchBinding
import app.util.ViewUtils
import app.util.DisplayUtils
import java.util.ArrayList

class BatchListAdapter(
    private var batches: ArrayList<BatchesListingModel.BatchNew>,
    private var listener: BatchClickListener?
) : RecyclerView.Adapter<BatchListAdapter.BatchViewHolder>() {

    override fun getItemCount(): Int {
        return batches.size
    }

    /**
     * Every view state is set in both branches of each condition because holders are recycled; a
     * view hidden or filled for one batch would otherwise stay that way when the holder is reused
     * for another.
     */
    override fun onBindViewHolder(holder: BatchViewHolder, position: Int) {
        val batch = batches[position]

        // Header visibility
        holder.binding.tvHeader.visibility = View.VISIBLE

        // Batch name
        holder.binding.tvBatchName.text = batch.name

        // Label description
        if (!TextUtils.isEmpty(batch.labelDesc)) {
            holder.binding.tvLabelDesc.visibility = View.VISIBLE
            holder.binding.tvLabelDesc.text = batch.labelDesc
        } else {
            holder.binding.tvLabelDesc.visibility = View.GONE
        }

        // Student avatars and count
        val students = batch.students
        bindStudentAvatars(students, holder)

        // The count text appears only when the students list is non-empty, but the number comes
        // from currentStudentsCount and not the list size; a batch with 3 listed students and a
        // count of 25 formats 25 into the x_students string.
        if (students != null && students.size > 0) {
            holder.binding.tvStudentsCount.text = holder.itemView.context.getString(
                R.string.x_students,
                batch.currentStudentsCount
            )
            holder.binding.tvStudentsCount.visibility = View.VISIBLE
        } else {
            holder.binding.tvStudentsCount.visibility = View.GONE
        }

        // Hide status and add buttons
        holder.binding.layoutStatus.visibility = View.GONE
        // The status and add layouts are never shown by this adapter; they are reset to GONE on
        // every bind.
        holder.binding.layoutAdd.visibility = View.GONE

        // Visibility depends on whether this is the last item
        val isLastItem = position == itemCount - 1
        // Only the row at position itemCount - 1 gets a true flag; after an append, the old last
        // row's flag changes only because updateBatches triggers a full rebind.
        holder.binding.lastItemSpacer.root.visibility = ViewUtils.toVisibility(isLastItem)

        // Click listener
        holder.binding.layoutBatchItem.setOnClickListener {
            // The lambda captures the batch bound here, and with a null listener the tap does
            // nothing.
            listener?.onBatchSelected(batch)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BatchViewHolder {
        val binding = ItemBatchBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return BatchViewHolder(binding)
    }

    /**
     * Fills the three avatar slots from the first three entries in order, each later slot only if
     * the earlier ones were filled and its entry is non-null, and hides every unfilled slot. With
     * two students, first and second are shown and third is hidden; with a null or empty list, all
     * three are hidden.
     */
    fun bindStudentAvatars(students: ArrayList<StudentBaseModel>?, holder: BatchViewHolder) {
        // Bind first student
        if (students != null && students.size > 0) {
            var student: UserBaseModel = students[0]
            DisplayUtils.loadAvatar(
                holder.binding.ivStudentFirst,
                student.getImageUrl(),
                student.getName()
            )
            holder.binding.ivStudentFirst.visibility = View.VISIBLE

            // Bind second student
            if (students.size >= 2 && students[1] != null) {
                student = students[1]
                DisplayUtils.loadAvatar(
                    holder.binding.ivStudentSecond,
                    student.getImageUrl(),
                    student.getName()
                )
                holder.binding.ivStudentSecond.visibility = View.VISIBLE

                // Bind third student
                if (students.size >= 3 && students[2] != null) {
                    student = students[2]
                    DisplayUtils.loadAvatar(
                        holder.binding.ivStudentThird,
                        student.getImageUrl(),
                        student.getName()
                    )
                    holder.binding.ivStudentThird.visibility = View.VISIBLE
                } else {
                    holder.binding.ivStudentThird.visibility = View.GONE
                }
            } else {
                holder.binding.ivStudentSecond.visibility = View.GONE
                holder.binding.ivStudentThird.visibility = View.GONE
            }
        } else {
            // Hide all avatar views if no students
            holder.binding.ivStudentFirst.visibility = View.GONE
            holder.binding.ivStudentSecond.visibility = View.GONE
            holder.binding.ivStudentThird.visibility = View.GONE
        }
    }

    /**
     * With clearExisting true the contents are replaced, and a null newBatches leaves the list
     * empty. With false the new items are appended, and a null newBatches adds nothing but still
     * refreshes. notifyDataSetChanged rebinds every row, which also recomputes the last-item
     * spacer.
     */
    fun updateBatches(
        newBatches: ArrayList<BatchesListingModel.BatchNew>?,
        clearExisting: Boolean
    ) {
        if (clearExisting) {
            batches.clear()
            newBatches?.let {
                batches.addAll(it)
            }
        } else {
            newBatches?.let {
                batches.addAll(it)
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Holds the generated binding so the bind code reaches views as typed fields.
     */
    inner class BatchViewHolder(val binding: ItemBatchBinding) :
        RecyclerView.ViewHolder(binding.root)

    interface BatchClickListener {
        /**
         * Receives the batch of the tapped row.
         */
        fun onBatchSelected(batch: BatchesListingModel.BatchNew)
    }
}
