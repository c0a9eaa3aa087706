package app.util

/** Small checks on values before they are shown or sent. */
object ViewUtils {

    /** A string that holds text other than the word "null". */
    fun isValidString(value: String?): Boolean = !value.isNullOrBlank() && value != "null"

    /** A yes/no choice as the backend's 1/0 flag, or null when no choice was made. */
    fun toFlag(value: Boolean?): Int? = value?.let { if (it) 1 else 0 }
}
