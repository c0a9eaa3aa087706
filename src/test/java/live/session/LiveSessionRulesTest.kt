/*
 * Runs LiveSessionViewModel's pure helpers directly, with no screen attached. One view model is
 * built per test, using a BaseView whose callbacks do nothing. Private state the helpers read is
 * set up by reflection: startTime for the timer text, and ExoPlayer's MappedTrackInfo, whose
 * constructor is not public, for the quality list.
 */
package live.session

import android.os.Bundle
import android.text.style.ForegroundColorSpan
import androidx.lifecycle.ViewModel
import app.base.AttachmentView
import app.base.BaseView
import app.util.rx.AppSchedulerProvider
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.antmedia.utils.LiveEnumConstants
import co.lynde.ukfcw.R
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.source.TrackGroup
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo
import com.google.android.exoplayer2.util.MimeTypes
import io.reactivex.disposables.CompositeDisposable
import live.session.viewmodel.LiveSessionViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The live session view model's rules: request bodies, timer text, speed bands and qualities. */
@RunWith(RobolectricTestRunner::class)
class LiveSessionRulesTest {
    private val app get() = RuntimeEnvironment.getApplication() as ClassplusApplication

    /**
     * Lazy, so the view model is only built inside a test, once Robolectric's application exists.
     */
    private val vm by lazy {
        LiveSessionViewModel(app, app.component.dataManager(), CompositeDisposable(), AppSchedulerProvider(), object : BaseView {
            override fun attachViewModel(viewModel: ViewModel) {}
            override fun attachView(view: AttachmentView) {}
            override fun handleError(error: RetrofitException?, bundle: Bundle?, tag: String?) {}
            override fun restoreState(bundle: Bundle?, tag: String?) {}
        })
    }

    @Test
    fun existingSessionFlagIsSentOnlyForOne() {
        // Only the value "1" adds the flag; "0" leaves the key out entirely.
        assertEquals(1, vm.createExistingParams(7, "1")["isExistingSession"].asInt)
        assertFalse(vm.createExistingParams(7, "0").has("isExistingSession"))
        assertFalse(vm.createSessionParams(null).has("isExisting"))
    }

    @Test
    fun timerTextSplitsHoursMinutesSecondsAndGivesUpAt100Hours() {
        val start = LiveSessionViewModel::class.java.getDeclaredField("startTime").apply { isAccessible = true }
        // 3,725,000 ms is 3600 + 120 + 5 seconds, so the text reads 01 : 02: 05, spacing included.
        start.setLong(vm, System.currentTimeMillis() - 3_725_000)
        assertEquals("01 : 02: 05", vm.formatElapsedTime())
        start.setLong(vm, System.currentTimeMillis() - 100L * 3_600_000)
        // At 100 hours elapsed the text is empty.
        assertEquals("", vm.formatElapsedTime())
    }

    @Test
    fun speedsFallIntoFourBands() {
        // The four inputs 2, 3, 5 and 20 land in the four bands in order; each call overwrites
        // downloadStatus.
        val bands = listOf(2, 3, 5, 20).map { vm.setSpeedStatus(LiveEnumConstants.DOWNLOAD.ordinal, it); vm.downloadStatus }
        assertEquals(listOf("Poor", "Average", "Good", "Excellent"), bands)
        vm.setSpeedStatus(LiveEnumConstants.UPLOAD.ordinal, 2)
        // An upload call changes only uploadStatus; download keeps Excellent from the last call
        // above.
        assertEquals("Poor" to "Excellent", vm.uploadStatus to vm.downloadStatus)
    }

    @Test
    fun qualitiesAreLabelledReversedAndGetAnAutoEntry() {
        // Three H.264 formats whose average bitrate is width × 1000.
        val formats = listOf(640 to 360, 1280 to 720, 1920 to 1080).map { (w, h) ->
            Format.Builder().setSampleMimeType(MimeTypes.VIDEO_H264).setWidth(w).setHeight(h).setAverageBitrate(w * 1000).build()
        }
        // Builds one renderer named "video" with a single group of the three tracks.
        val info = MappedTrackInfo::class.java.declaredConstructors.single().apply { isAccessible = true }
            .newInstance(arrayOf("video"), intArrayOf(C.TRACK_TYPE_VIDEO), arrayOf(TrackGroupArray(TrackGroup(*formats.toTypedArray()))),
                intArrayOf(0), arrayOf(arrayOf(intArrayOf(4, 4, 4))), TrackGroupArray()) as MappedTrackInfo
        val selector = DefaultTrackSelector(app)
        // Makes the mapped track info available to whatever reads the selector.
        selector.onSelectionActivated(info)

        vm.collectQualities(selector)
        // Qualities come highest first: 1080 gets "p FHD", 720 gets "p HD" and 360 stays bare.
        assertEquals(listOf("1080p FHD", "720p HD", "360"), vm.videoQualities.map { it.label.toString() })
        val red = vm.videoQualities[0].label.getSpans(0, 9, ForegroundColorSpan::class.java).single()
        assertEquals(app.getColor(R.color.colorRed), red.foregroundColor)
        // "1080p " is six characters, so the red span starts at index 6, on "FHD".
        assertEquals(6, vm.videoQualities[0].label.getSpanStart(red))

        vm.addAutoQuality("720")
        // The Auto entry goes last and carries the bitrate string it was given.
        assertEquals("Auto" to "720", vm.videoQualities.last().label.toString() to vm.videoQualities.last().bitrate)
    }
}
