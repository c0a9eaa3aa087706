package s.a

import android.util.Log

/** The app's logger, under the name the code calls it by; it writes to the Android log. */
object a {
    private const val TAG = "app"

    @JvmStatic
    fun e(message: String) {
        Log.e(TAG, message)
    }

    @JvmStatic
    fun c(e: Exception) {
        Log.e(TAG, e.message, e)
    }
}
