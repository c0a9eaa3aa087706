package app.grow.videos.templates.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.data.model.grow.common.MarketingFilterTag
import co.lynde.ukfcw.R

/**
 * The strip of marketing filter tags (poster tags and video template categories): the picked tag
 * is drawn in [selectedColor]; tapping a tag picks it and tells the listener.
 */
class FilterTagAdapter(
    private val tags: ArrayList<MarketingFilterTag>?,
    private val selectedColor: Int,
    private val listener: FilterTagClickListener
) : RecyclerView.Adapter<FilterTagAdapter.TagHolder>() {

    /** Told of a tapped tag; the posters screen names it onTagClicked, the templates screen onTagClick. */
    interface FilterTagClickListener {
        /**
         * Empty defaults let each screen override just the one it uses; the adapter calls both.
         */
        fun onTagClicked(tag: MarketingFilterTag, position: Int) {}

        fun onTagClick(tag: MarketingFilterTag, position: Int) {}
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        TagHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_filter_tag, parent, false))

    override fun onBindViewHolder(holder: TagHolder, position: Int) {
        // getItemCount is zero when tags is null, so no bind reaches here then.
        val tag = tags!![position]
        holder.name.text = tag.displayName
        holder.name.isSelected = tag.isSelected
        holder.name.setTextColor(if (tag.isSelected) selectedColor else DEFAULT_COLOR)
        holder.itemView.setOnClickListener {
            // Read at tap time because rows can move after binding; NO_POSITION means the row has
            // left the adapter, so the tap is dropped.
            val at = holder.bindingAdapterPosition
            if (at == RecyclerView.NO_POSITION) return@setOnClickListener
            // After a tap exactly one tag is selected.
            tags.forEach { it.isSelected = false }
            tags[at].isSelected = true
            // Redraws all rows so the previously picked tag loses its colour.
            notifyDataSetChanged()
            listener.onTagClicked(tags[at], at)
            listener.onTagClick(tags[at], at)
        }
    }

    override fun getItemCount(): Int = tags?.size ?: 0

    /** One tag. */
    class TagHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tvName)
    }

    private companion object {
        const val DEFAULT_COLOR = 0xFF757575.toInt()
    }
}
