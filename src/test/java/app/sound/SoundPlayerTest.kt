package app.sound

import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class SoundPlayerTest {
    @Test
    fun createPlayerMakesAPlayerFromTheRawSound() {
        // the host decodes nothing: it is told the length of whatever the player opens
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
        val player = SoundPlayer(RuntimeEnvironment.getApplication())
        player.createPlayer()
        // With the shadow reporting a length for any source, createPlayer has to leave a player
        // set.
        assertNotNull(player.player)
    }
}
