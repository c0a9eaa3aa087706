package app.grow

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Opens the grow screen with its extras. */
fun openGrow(posterCategory: Int = -1, templateCategory: String? = null): GrowActivity =
    Robolectric.buildActivity(GrowActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), GrowActivity::class.java)
            .putExtra(GrowActivity.PARAM_POSTER_CATEGORY_ID, posterCategory)
            .putExtra(GrowActivity.PARAM_TEMPLATE_CATEGORY, templateCategory)).setup().get()

/** Scrolls the list to its last item and lets it lay out. */
fun RecyclerView.scrollToEnd() {
    // Idles the main looper so layout, and any paging the scroll triggers, runs before returning.
    scrollToPosition(adapter!!.itemCount - 1)
    shadowOf(Looper.getMainLooper()).idle()
}

/** Taps the item at [position]. */
fun RecyclerView.tap(position: Int) {
    scrollToPosition(position)
    shadowOf(Looper.getMainLooper()).idle()
    // The view holder exists only once the scroll has been laid out. The !! fails the test if the
    // position is not bound.
    findViewHolderForAdapterPosition(position)!!.itemView.performClick()
}

/** Pulls to refresh as a user does: the spinner shows and the listener is told. */
fun SwipeRefreshLayout.pull() {
    // Setting isRefreshing from code does not call the listener. The listener is read from the
    // private mListener field and called by hand.
    isRefreshing = true
    val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
    (field.get(this) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
}

/**
 * For example, items("P", 0, 2) gives [{"id":0,"name":"P0"},{"id":1,"name":"P1"}].
 */
fun items(prefix: String, from: Int, count: Int, key: String = "name") =
    (from until from + count).joinToString(",", "[", "]") { """{"id":$it,"$key":"$prefix$it"}""" }

/**
 * Only VISIBLE counts; INVISIBLE and GONE are both false.
 */
val View.shown get() = visibility == View.VISIBLE
