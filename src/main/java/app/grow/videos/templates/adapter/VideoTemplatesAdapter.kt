package app.grow.videos.templates.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.loadImage
import co.classplus.app.data.model.grow.videos.VideoTemplate
import co.lynde.ukfcw.R

/** The list of video templates: each one's thumbnail and title; a tap hands it to the listener. */
class VideoTemplatesAdapter : RecyclerView.Adapter<VideoTemplatesAdapter.TemplateHolder>() {
    private val templates = ArrayList<VideoTemplate>()
    /**
     * Null until setClickListener is called; taps before then do nothing.
     */
    private var listener: VideoTemplateClickListener? = null

    /** Told of a tapped template. */
    interface VideoTemplateClickListener {
        fun onTemplateClick(videoTemplate: VideoTemplate)
    }

    fun setClickListener(listener: VideoTemplateClickListener) {
        this.listener = listener
    }

    /** Shows [list] in place of the templates shown when [toClear], else after them. */
    fun update(list: ArrayList<VideoTemplate>, toClear: Boolean) {
        // Without toClear the new rows go after the old ones unfiltered, so a list passed twice
        // shows twice.
        if (toClear) templates.clear()
        templates.addAll(list)
        // Redraws every row, the ones already shown included.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        TemplateHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_video_template, parent, false))

    override fun onBindViewHolder(holder: TemplateHolder, position: Int) {
        val template = templates[position]
        holder.name.text = template.title
        holder.image.loadImage(template.thumbnailUrl, R.drawable.ic_my_video_logo)
        // Captures the template bound now; rebinding a recycled holder replaces the listener, so a
        // tap never reports the row's earlier template.
        holder.itemView.setOnClickListener { listener?.onTemplateClick(template) }
    }

    override fun getItemCount(): Int = templates.size

    /** One template row. */
    class TemplateHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.ivImage)
        val name: TextView = view.findViewById(R.id.tvName)
    }
}
