package app.util

import android.view.View
import co.classplus.app.utils.Utility

/** Small checks on values before they are shown or sent. */
object ViewUtils {

    /** A string that holds text other than the word "null". */
    fun isValidString(value: String?): Boolean = !value.isNullOrBlank() && value != "null"

    fun show(view: View) {
        view.visibility = View.VISIBLE
    }

    fun hide(view: View) {
        view.visibility = View.GONE
    }

    fun isTrue(value: Boolean?): Boolean = value == true

    fun isNotEmpty(value: String?): Boolean = !value.isNullOrEmpty()

    /** A video the video-site player plays (plain or HTML embed; a live stream plays in the app's player). */
    fun isYoutube(type: String?): Boolean = type == Utility.VIDEO_TYPE.YOUTUBE.type || type == Utility.VIDEO_TYPE.YOUTUBE_HTML.type
}
