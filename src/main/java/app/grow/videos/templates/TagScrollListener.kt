package app.grow.videos.templates

import androidx.recyclerview.widget.RecyclerView

/** The templates screen's name for the same strip scroll listener. */
typealias ScrollListener = TagScrollListener

/**
 * While a tag strip is dragged sideways, the screen around it does not take the gesture over; once
 * it settles, it may again.
 */
class TagScrollListener(private val strip: RecyclerView) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        // True only while dragging: on settling or idle this passes false, so the parent may
        // intercept again once the finger lets go.
        strip.parent?.requestDisallowInterceptTouchEvent(newState == RecyclerView.SCROLL_STATE_DRAGGING)
    }
}
