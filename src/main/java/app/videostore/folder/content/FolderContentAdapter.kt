/*
 * Binds the folder's content list, which the activity fills and clears directly through items.
 * Each row's tap and button call back into functions the activity passes in, and the button's role
 * depends on whether the content carries an attachment.
 */
package app.videostore.folder.content

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.data.model.videostore.content.ContentBaseModel
import co.lynde.ukfcw.R

/**
 * The rows of a folder: a content's name, opened by a tap, and a button that downloads a video,
 * removes its download or fetches an attachment.
 */
class FolderContentAdapter(
    private val statusText: (ContentBaseModel) -> String,
    private val onOpen: (ContentBaseModel) -> Unit,
    private val onDownload: (ContentBaseModel, Int) -> Unit
) : RecyclerView.Adapter<FolderContentAdapter.Holder>() {

    /**
     * The activity clears and appends to this list and then notifies; the adapter itself never
     * changes it.
     */
    val items = ArrayList<ContentBaseModel>()

    /** One content's row. */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_name)
        val action: Button = view.findViewById(R.id.btn_download)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_folder_content, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.name.text = item.name
        holder.itemView.setOnClickListener { onOpen(item) }
        // Content with an attachment gets an open label and opens on click like the row. Other
        // content shows its download status and toggles the download.
        if (item.attachment != null) {
            holder.action.setText(R.string.open_attachment)
            holder.action.setOnClickListener { onOpen(item) }
        } else {
            holder.action.text = statusText(item)
            // bindingAdapterPosition is read at click time, so the position passed on is current
            // even if rows moved since binding.
            holder.action.setOnClickListener { onDownload(item, holder.bindingAdapterPosition) }
        }
    }
}
