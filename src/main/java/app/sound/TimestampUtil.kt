package app.sound

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The current time as chat messages stamp it. */
object TimestampUtil {
    /** The date and the time of day, separated by one space: "2026-12-12 21:44:05". */
    fun getCurrentTimestampStringFormat(): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
}
