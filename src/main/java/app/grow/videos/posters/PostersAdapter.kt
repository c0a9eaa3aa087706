/*
 * Keeps its own list of posters and fills grid cells from it. updateData either replaces the list
 * or adds to its end, and then redraws every cell. Each cell shows a poster's name and loads its
 * image.
 */
package app.grow.videos.posters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.loadImage
import co.classplus.app.data.model.grow.posters.Poster
import co.lynde.ukfcw.R

/** The poster grid's cells: each poster's image and name. */
class PostersAdapter : RecyclerView.Adapter<PostersAdapter.PosterHolder>() {
    private val posters = ArrayList<Poster>()

    /** Shows [list] in place of the posters shown when [isClear], else after them. */
    fun updateData(list: List<Poster>?, isClear: Boolean) {
        // For example, a first page is shown with isClear true, and each later page is added with
        // isClear false. A null list with isClear true empties the grid.
        if (isClear) posters.clear()
        list?.let { posters.addAll(it) }
        // Redraws every row, even when a null list left the posters unchanged.
        notifyDataSetChanged()
    }

    /**
     * Inflates without attaching, because RecyclerView adds the holder's view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        PosterHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_poster, parent, false))

    override fun onBindViewHolder(holder: PosterHolder, position: Int) {
        val poster = posters[position]
        holder.name.text = poster.name
        // Passes ic_my_video_logo as the second argument of loadImage, together with the poster's
        // image URL.
        holder.image.loadImage(poster.imageUrl, R.drawable.ic_my_video_logo)
    }

    override fun getItemCount(): Int = posters.size

    /** One poster cell. */
    class PosterHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.ivImage)
        val name: TextView = view.findViewById(R.id.tvName)
    }
}
