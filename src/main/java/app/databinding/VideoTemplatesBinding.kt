/*
 * Inflates video_templates.xml, whose root is a SwipeRefreshLayout, and exposes its lists, loading
 * view and emblem through one object built only by inflate.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.lynde.ukfcw.R

/** Binding of video_templates.xml: the emblem, the category row, the templates and the error view. */
class VideoTemplatesBinding private constructor(
    val root: SwipeRefreshLayout,
    val swipeRefresh: SwipeRefreshLayout,
    val filtersRecycler: RecyclerView,
    val templatesRecycler: RecyclerView,
    val progressContainer: LayoutLoadingBinding,
    val emblemContainer: LayoutMyVideosEmblemBinding
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): VideoTemplatesBinding {
            // The cast throws a ClassCastException if attachToParent is true and the parent is not
            // a SwipeRefreshLayout, because inflate then returns the parent.
            val root = inflater.inflate(R.layout.video_templates, parent, attachToParent) as SwipeRefreshLayout
            // The same SwipeRefreshLayout is passed twice, so root and swipeRefresh always refer
            // to one view.
            return VideoTemplatesBinding(
                root, root, root.findViewById(R.id.filtersRecycler), root.findViewById(R.id.templatesRecycler),
                LayoutLoadingBinding(root.findViewById(R.id.progressContainer)),
                LayoutMyVideosEmblemBinding(root.findViewById(R.id.emblemContainer))
            )
        }
    }
}
