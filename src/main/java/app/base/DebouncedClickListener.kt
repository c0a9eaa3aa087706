package app.base

import android.os.SystemClock
import android.view.View

class DebouncedClickListener(private val block: () -> Unit) : View.OnClickListener {

    private var lastClickTime: Long = 0L

    /**
     * Clicks less than 1000 ms after the last accepted one are dropped; only accepted clicks reset
     * the timer.
     */
    override fun onClick(view: View) {
        // Ignore clicks that come within a second of the previous one
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return
        lastClickTime = SystemClock.elapsedRealtime()
        block()
    }
}
