/*
 * Checks on Robolectric's controlled clock that the debounced listener drops a click 999 ms after
 * the last counted one and accepts the next one at 1000 ms.
 */
package app.base

import android.view.View
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DebouncedClickListenerTest {
    @Test
    fun dropsASecondClickWithinASecond() {
        var clicks = 0
        val view = View(RuntimeEnvironment.getApplication())
        // The clock is moved to five seconds before any click, so the first click comes well after
        // time zero.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        val listener = DebouncedClickListener { clicks++ }
        listener.onClick(view)
        ShadowSystemClock.advanceBy(Duration.ofMillis(999))
        listener.onClick(view)
        assertEquals(1, clicks)
        ShadowSystemClock.advanceBy(Duration.ofMillis(1))
        listener.onClick(view)
        assertEquals(2, clicks)
    }
}
