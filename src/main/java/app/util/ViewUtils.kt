package app.util

import android.view.View
import co.classplus.app.utils.Utility

/** Small checks on values before they are shown or sent. */
object ViewUtils {

    /** A string that holds text other than the word "null". */
    fun isValidString(value: String?): Boolean = !value.isNullOrBlank() && value != "null"

    /** An id that is set: not null and not the -1 that stands for none. */
    fun isValidValue(value: Int?): Boolean = value != null && value != -1

    /**
     * This is the same check as isNotNullOrEmpty. Spaces count as text, unlike in isValidString.
     */
    fun isNotEmpty(value: String?): Boolean = !value.isNullOrEmpty()

    /**
     * Only a null fails.
     */
    fun isNotNull(value: Any?): Boolean = value != null

    /**
     * This is the same as isNotEmpty.
     */
    fun isNotNullOrEmpty(value: String?): Boolean = !value.isNullOrEmpty()

    /** A yes/no choice as the backend's 1/0 flag, or null when no choice was made. */
    fun toFlag(value: Boolean?): Int? = value?.let { if (it) 1 else 0 }

    /** VISIBLE when [visible], else GONE. */
    fun toVisibility(visible: Boolean): Int = if (visible) View.VISIBLE else View.GONE

    /**
     * Makes the view visible, undoing hide.
     */
    fun show(view: View) {
        view.visibility = View.VISIBLE
    }

    /**
     * GONE also frees the view's layout space, unlike INVISIBLE.
     */
    fun hide(view: View) {
        view.visibility = View.GONE
    }

    /**
     * Null counts as false.
     */
    fun isTrue(value: Boolean?): Boolean = value == true

    /** A video the video-site player plays (plain or HTML embed; a live stream plays in the app's player). */
    fun isYoutube(type: String?): Boolean = type == Utility.VIDEO_TYPE.YOUTUBE.type || type == Utility.VIDEO_TYPE.YOUTUBE_HTML.type
}
