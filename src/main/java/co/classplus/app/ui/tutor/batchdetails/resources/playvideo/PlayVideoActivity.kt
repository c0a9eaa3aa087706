/*
 * Creates an ExoPlayer, binds it to the player view, loads the link from PARAM_VIDEO_ID and starts
 * playback as soon as the player is ready; onDestroy releases the player. A missing extra becomes
 * an empty URI rather than null.
 */
package co.classplus.app.ui.tutor.batchdetails.resources.playvideo

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import co.lynde.ukfcw.R
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.ui.StyledPlayerView

/** Plays the video whose link is PARAM_VIDEO_ID with the served media player. */
class PlayVideoActivity : AppCompatActivity() {
    private var player: ExoPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_play_video)
        val exo = ExoPlayer.Builder(this).build()
        player = exo
        findViewById<StyledPlayerView>(R.id.playerView).player = exo
        exo.setMediaItem(MediaItem.fromUri(intent.getStringExtra("PARAM_VIDEO_ID").orEmpty()))
        exo.prepare()
        exo.playWhenReady = true
    }

    override fun onDestroy() {
        player?.release()
        // Clearing the field keeps any later code from touching the released player.
        player = null
        super.onDestroy()
    }
}
