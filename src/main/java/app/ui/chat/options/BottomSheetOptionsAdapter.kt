/*
 * Shows a list of bottom sheet options, each row a title plus an icon loaded through Glide from
 * the option's icon value. Tapping a row forwards only that option's deeplink to the
 * OptionClickListener given at construction. Rows are inflated from a fixed layout, and each
 * holder looks up its two views once when it is created, so binding only assigns content.
 */
package app.ui.chat.options

import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.data.model.chatV2.BottomSheetOption
import co.classplus.app.data.model.common.deeplink.DeeplinkModel
import co.lynde.ukfcw.R
import com.bumptech.glide.Glide
import app.ViewIds

class BottomSheetOptionsAdapter(
    val options: ArrayList<BottomSheetOption>,
    val interaction: OptionClickListener
) :
    RecyclerView.Adapter<BottomSheetOptionsAdapter.OptionViewHolder>() {

    override fun getItemCount() = options.size

    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
        holder.bind(options[position])
        holder.itemView.setOnClickListener {
            // Only the deeplink reaches the listener; it never receives the option itself.
            interaction.onOptionSelected(options[position].deeplink)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {

        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.layout_bottom_sheet_option_item, parent, false)
        return OptionViewHolder(view)
    }

    class OptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var title: TextView = itemView.findViewById(ViewIds.tvOptionTitle)
        private var icon: ImageView = itemView.findViewById(ViewIds.ivOptionIcon)

        fun bind(bottomSheetOption: BottomSheetOption) {
            title.text = bottomSheetOption.text
            // Glide's request is tied to the item view's context and fills the icon view once the
            // image is loaded.
            Glide.with(itemView.context).load(bottomSheetOption.icon).into(icon)
        }
    }

    interface OptionClickListener {
        fun onOptionSelected(deeplink: DeeplinkModel)
    }
}
