package co.classplus.app.data.model.antmedia

import android.text.SpannableStringBuilder
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector

/** A video quality the viewer can pick: the track's name, where it sits in the player, its shown label and its height. */
class VideoQuality(
    val trackLabel: String,
    val rendererIndex: Int,
    val selectionOverride: DefaultTrackSelector.SelectionOverride,
    val type: Int,
    val label: SpannableStringBuilder,
    val bitrate: String
)
