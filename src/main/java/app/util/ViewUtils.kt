package app.util

/** Small checks on values before they are shown or sent. */
object ViewUtils {

    /** A string that holds text other than the word "null". */
    fun isValidString(value: String?): Boolean = !value.isNullOrBlank() && value != "null"

    /** VISIBLE when [visible], else GONE. */
    fun toVisibility(visible: Boolean): Int = if (visible) android.view.View.VISIBLE else android.view.View.GONE
}
