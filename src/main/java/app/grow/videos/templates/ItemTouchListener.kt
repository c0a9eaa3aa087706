package app.grow.videos.templates

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps a horizontal strip's touches to itself: while a finger is on it, the screen around it (the
 * pull-to-refresh) does not take the gesture over.
 */
class ItemTouchListener : RecyclerView.OnItemTouchListener {
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        // Only on the first touch of a gesture: the parent keeps out until the gesture ends, when
        // Android clears the flag again.
        if (e.actionMasked == MotionEvent.ACTION_DOWN) rv.parent?.requestDisallowInterceptTouchEvent(true)
        // False leaves every touch to the strip's own scrolling.
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}
