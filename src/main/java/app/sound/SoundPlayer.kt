/*
 * Holds a MediaPlayer for one bundled raw sound, which createPlayer builds on demand.
 */
package app.sound

import android.content.Context
import android.media.MediaPlayer

import co.lynde.ukfcw.R

class SoundPlayer(private val context: Context) {
    var player: MediaPlayer? = null
    var enabled = true
    val looping = true

    fun createPlayer() {
        try {
            // Exceptions are printed and swallowed, which leaves player at its previous value.
            player = MediaPlayer.create(context, R.raw.new_message_sound)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
