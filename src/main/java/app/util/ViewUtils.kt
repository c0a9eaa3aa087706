package app.util

/** Small checks on values before they are shown or sent. */
object ViewUtils {

    /** A string that holds text other than the word "null". */
    fun isValidString(value: String?): Boolean = !value.isNullOrBlank() && value != "null"
}
