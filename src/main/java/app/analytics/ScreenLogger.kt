package app.analytics

import android.util.Log

/** The app's screen logger: it writes the screen a user opens to the Android log. */
object ScreenLogger {
    fun logScreen(screen: String) {
        // Tag "screen", info level; the screen name is the whole message.
        Log.i("screen", screen)
    }
}
