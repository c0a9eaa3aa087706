/*
 * Finds the resources screen's views by id once, when the binding is built. It groups the banner,
 * add header, search bar and help-video views into nested holders. Each holder searches from the
 * same root as the top-level fields, not from a sub-layout of its own.
 */
package co.classplus.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.lynde.ukfcw.R

/** The views of fragment_resources.xml, grouped as its sections (written by hand; aapt makes no bindings). */
class FragmentResourcesBinding private constructor(val root: View) {
    /** The banner: total, sort and filter. */
    class Section(root: View) {
        /**
         * findViewById returns the first view with the id in root's tree, so the same id used
         * elsewhere in the layout could bind that view instead of this banner's.
         */
        val banner: LinearLayout = root.findViewById(R.id.banner)
        val tvTotal: TextView = root.findViewById(R.id.tvTotal)
        val llSort: LinearLayout = root.findViewById(R.id.llSort)
        val tvSort: TextView = root.findViewById(R.id.tvSort)
        val llFilter: LinearLayout = root.findViewById(R.id.llFilter)
        val ivFilter: ImageView = root.findViewById(R.id.ivFilter)
    }

    /** The add header. */
    class Header(root: View) {
        val llItemAnnouncementsHeader: LinearLayout = root.findViewById(R.id.llItemAnnouncementsHeader)
        val llAddItem: LinearLayout = root.findViewById(R.id.llAddItem)
        val tvHeaderSubtitle: TextView = root.findViewById(R.id.tvHeaderSubtitle)
    }

    /** The search bar. */
    class Search(root: View) {
        val layoutSearchContainer: LinearLayout = root.findViewById(R.id.layoutSearchContainer)
        val llSearchBar: LinearLayout = root.findViewById(R.id.llSearchBar)
        val tvSearch: TextView = root.findViewById(R.id.tvSearch)
        val searchView: SearchView = root.findViewById(R.id.searchView)
    }

    /** The help video entry. */
    class HelpVideos(root: View) {
        val llHelpVideoContainer: LinearLayout = root.findViewById(R.id.llHelpVideoContainer)
        val tvHelpVideoText: TextView = root.findViewById(R.id.tvHelpVideoText)
    }

    /**
     * Properties initialise top to bottom after the constructor sets root, so every holder has
     * done its lookups before inflate returns.
     */
    val layoutSection = Section(root)
    val layoutHeader = Header(root)
    val llCommonSearchView = Search(root)
    val llHelpVideos = HelpVideos(root)
    val swipeRefreshLayout: SwipeRefreshLayout = root.findViewById(R.id.swipeRefreshLayout)
    val nestedScrollView: NestedScrollView = root.findViewById(R.id.nestedScrollView)
    val llNoResources: LinearLayout = root.findViewById(R.id.llNoResources)
    val tvEmptyMsg: TextView = root.findViewById(R.id.tvEmptyMsg)
    val tvEmptySubMsg: TextView = root.findViewById(R.id.tvEmptySubMsg)
    val rvResources: RecyclerView = root.findViewById(R.id.rvResources)

    companion object {
        // With attach set to true, LayoutInflater returns parent instead of the new layout, so
        // root and every lookup start from parent. With false, root is the inflated layout and
        // parent only supplies its layout params.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            FragmentResourcesBinding(inflater.inflate(R.layout.fragment_resources, parent, attach))
    }
}
