/*
 * Inflates posters.xml and hands its two lists and the loading view to callers through one object,
 * built only by inflate.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.lynde.ukfcw.R

/** Binding of posters.xml: the tag strip, the poster grid and the loading view. */
class PostersBinding private constructor(
    val root: View,
    val tagsRecyclerView: RecyclerView,
    val postersRecyclerView: RecyclerView,
    val loadingView: LayoutLoadingBinding
) {
    companion object {
        /**
         * The loading view is wrapped in LayoutLoadingBinding. If attachToParent is true, inflate
         * returns the parent, so root and the lookups refer to the parent.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): PostersBinding {
            val root = inflater.inflate(R.layout.posters, parent, attachToParent)
            return PostersBinding(
                root, root.findViewById(R.id.tagsRecyclerView), root.findViewById(R.id.postersRecyclerView),
                LayoutLoadingBinding(root.findViewById(R.id.loadingView))
            )
        }
    }
}
