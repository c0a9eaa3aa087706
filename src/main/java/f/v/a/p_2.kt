package f.v.a

import android.util.Log

/** The app's screen logger, under the name the code calls it by; it writes to the Android log. */
object p_2 {
    fun b(screen: String) {
        Log.i("screen", screen)
    }
}
