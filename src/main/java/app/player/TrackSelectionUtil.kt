package app.player

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.trackselection.MappingTrackSelector

/** Which of the player's renderers offer video qualities to choose from. */
object TrackSelectionUtil {
    /** True for a video renderer that has tracks. */
    fun isSupportedRenderer(info: MappingTrackSelector.MappedTrackInfo, rendererIndex: Int): Boolean =
        info.getTrackGroups(rendererIndex).length > 0 && info.getRendererType(rendererIndex) == C.TRACK_TYPE_VIDEO
}
