/*
 * Presents folders and videos as one list, folders first, by offsetting positions. A position
 * below the folder count picks a folder; any later one picks the video at position minus that
 * count. All rows share one layout, so each bind sets every action link's visibility for its kind.
 * Clicks go to the listener, which also supplies screen state such as share data and duration
 * formatting. The two lists belong to the caller and are changed in place by clear and the add
 * methods.
 */
package batch.resources.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.data.model.freeresources.FolderModel
import co.classplus.app.data.model.login_signup_otp.OrganizationDetails
import co.classplus.app.data.model.resources.ResourceItem
import co.classplus.app.utils.AppConstants
import co.lynde.ukfcw.R

/**
 * One list of a batch's or the free resources' folders (first) and videos, each row with the
 * actions its listener handles. Folder edits show only for free resources or a resource manager.
 */
class ResourcesAdapter(
    private val folders: ArrayList<FolderModel>,
    private val videos: ArrayList<ResourceItem>,
    private val listener: AdapterListener,
    private val noBatch: Boolean,
    private val isResourceManager: Boolean
) : RecyclerView.Adapter<ResourcesAdapter.Holder>() {

    /** What the rows ask of their screen, and the actions they start. */
    interface AdapterListener {
        /**
         * The first members are queries the rows make while binding; the on-methods are the
         * actions that clicks start.
         */
        fun hasShareData(): Boolean
        fun isActiveBatch(): Boolean
        fun isVideoEnabled(): Boolean
        fun getSearchQuery(): String?
        fun formatDuration(duration: String): String?
        fun getOrganizationDetails(): OrganizationDetails?
        fun canManageResources(): Boolean
        fun onVisibilityClicked(resourceItem: ResourceItem)
        fun onRenameClicked(resourceItem: ResourceItem, position: Int)
        fun onVideoDeleteRequested(resourceItem: ResourceItem)
        fun onVideoClicked(resourceItem: ResourceItem)
        fun onVideoShared(resourceItem: ResourceItem)
        fun onFolderDeleteClicked(folderModel: FolderModel)
        fun onFolderEditRequested(folderModel: FolderModel)
        fun onFolderClicked(folderModel: FolderModel)
        fun onResourceDeleted()
        fun onFilterChanged()
    }

    /** A row: a title, a detail line and the action links. */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tvTitle)
        val detail: TextView = view.findViewById(R.id.tvDetail)
        val edit: TextView = view.findViewById(R.id.tvEdit)
        val delete: TextView = view.findViewById(R.id.tvDelete)
        val visibility: TextView = view.findViewById(R.id.tvVisibility)
        val share: TextView = view.findViewById(R.id.tvShare)
    }

    /**
     * For example, 3 folders and 10 videos give 13 rows: rows 0–2 are folders and rows 3–12 are
     * videos.
     */
    override fun getItemCount(): Int = folders.size + videos.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_resource, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // With 3 folders, position 5 binds videos[2].
        if (position < folders.size) bindFolder(holder, folders[position]) else bindVideo(holder, videos[position - folders.size])
    }

    private fun bindFolder(holder: Holder, folder: FolderModel) {
        holder.title.text = folder.name
        holder.detail.text = folder.tags?.joinToString(",") { it.name }
        holder.itemView.setOnClickListener { listener.onFolderClicked(folder) }
        // Folder edit and delete show for free resources (noBatch) or for a resource manager;
        // other users see neither.
        val editable = noBatch || isResourceManager
        holder.edit.visibility = if (editable) View.VISIBLE else View.GONE
        holder.delete.visibility = if (editable) View.VISIBLE else View.GONE
        holder.edit.setOnClickListener { listener.onFolderEditRequested(folder) }
        holder.delete.setOnClickListener { listener.onFolderDeleteClicked(folder) }
        // Holders are reused between folder and video rows, so links a folder doesn't use are
        // hidden explicitly. Otherwise a recycled video row would keep its visibility and share
        // links.
        holder.visibility.visibility = View.GONE
        holder.share.visibility = View.GONE
    }

    private fun bindVideo(holder: Holder, item: ResourceItem) {
        holder.title.text = item.title
        holder.detail.text = item.duration?.let { listener.formatDuration(it) }
        holder.itemView.setOnClickListener { listener.onVideoClicked(item) }
        holder.edit.visibility = View.VISIBLE
        holder.delete.visibility = View.VISIBLE
        // The position is read at click time and handed back, so updateItemName can find the row
        // after the rename.
        holder.edit.setOnClickListener { listener.onRenameClicked(item, holder.bindingAdapterPosition) }
        holder.delete.setOnClickListener { listener.onVideoDeleteRequested(item) }
        // The toggle is hidden for free resources. Its label offers the opposite of the current
        // state: a video whose isHidden equals NO offers make inactive.
        holder.visibility.visibility = if (noBatch) View.GONE else View.VISIBLE
        holder.visibility.setText(if (item.isHidden == AppConstants.STATUS.NO.value) R.string.make_inactive else R.string.make_active)
        holder.visibility.setOnClickListener { listener.onVisibilityClicked(item) }
        // Asked of the listener on every bind, so share links follow whether share data is present
        // yet.
        holder.share.visibility = if (listener.hasShareData()) View.VISIBLE else View.GONE
        holder.share.setOnClickListener { listener.onVideoShared(item) }
    }

    /**
     * Empties the caller's lists too, since they are held by reference.
     */
    fun clear() {
        folders.clear()
        videos.clear()
        notifyDataSetChanged()
    }

    fun addFolders(list: List<FolderModel>) {
        folders.addAll(list)
        notifyDataSetChanged()
    }

    fun addVideos(list: List<ResourceItem>) {
        videos.addAll(list)
        notifyDataSetChanged()
    }

    fun updateItemName(name: String, position: Int) {
        // Subtracting the folder count turns the adapter position into a video index. getOrNull
        // skips the rename when the position falls on a folder or past the end, though the row is
        // still rebound.
        videos.getOrNull(position - folders.size)?.title = name
        notifyItemChanged(position)
    }
}
