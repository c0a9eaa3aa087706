package app.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateUtils {

    /**
     * Parse a date-time string using the given dateFormat and return a Calendar instance.
     * 
     * @param dateTimeString The date-time string to parse
     * @param currentDateFormat The format of the input date-time string
     * @return Calendar object representing the parsed date, or null if parsing fails
     * 
     * Example: parseToCalendar("19-07-2024 05:30 PM", "dd-MM-yyyy hh:mm a")
     */
    fun parseToCalendar(dateTimeString: String, currentDateFormat: String): Calendar? {
        // Any parse failure, including an unparseable string, is caught and returns null instead
        // of throwing.
        return try {
            // A new formatter is built per call because SimpleDateFormat is not thread-safe;
            // Locale.US keeps month names and AM/PM parsing independent of the device language.
            val format = SimpleDateFormat(currentDateFormat, Locale.US)
            val date = format.parse(dateTimeString)
            // The returned Calendar uses the device default time zone; only the parsed instant is
            // copied from the input.
            Calendar.getInstance().apply {
                time = date
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Parse a GMT timezone date-time string using the given dateFormat and return a Calendar instance.
     * 
     * @param dateTimeString The GMT date-time string to parse
     * @param dateFormat The format of the input GMT date-time string
     * @return Calendar object representing the parsed date, or null if parsing fails
     * 
     * Example: parseGmtToCalendar("2024-07-19T17:30:00Z", "yyyy-MM-dd'T'HH:mm:ss'Z'")
     */
    fun parseGmtToCalendar(dateTimeString: String?, dateFormat: String?): Calendar? {
        // A null string or null pattern throws inside the try and yields null.
        return try {
            // Forcing GMT makes a string with no zone in it be read as GMT rather than
            // device-local time, so "17:30" becomes 17:30 GMT.
            val sdf = SimpleDateFormat(dateFormat, Locale.US).apply { timeZone = TimeZone.getTimeZone("GMT") }
            val date = sdf.parse(dateTimeString)
            Calendar.getInstance().apply {
                time = date
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Format a Date object to a string using the specified format.
     * 
     * @param date The Date object to format
     * @param targetFormat The desired output format
     * @return Formatted date string, or the date's string form if formatting fails
     * 
     * Example: formatDate(Date(), "dd-MM-yyyy hh:mm a")
     */
    fun formatDate(date: Date?, targetFormat: String): String {
        // A null date makes format throw, so the catch returns the text "null".
        return try {
            SimpleDateFormat(targetFormat, Locale.US).format(date)
        } catch (e: Exception) {
            e.printStackTrace()
            date.toString()
        }
    }

    /**
     * Format time in milliseconds to a date string using the specified format.
     * 
     * @param time The time in milliseconds since epoch
     * @param dateFormat The desired output format
     * @return Formatted date string, or null if formatting fails
     * 
     * Example: formatMillis(System.currentTimeMillis(), "dd MMM, yyyy")
     */
    fun formatMillis(time: Long, dateFormat: String?): String? {
        // The instant is rendered in the device time zone, so the same millis can print a
        // different date on devices in different zones.
        val calendar = Calendar.getInstance().apply { timeInMillis = time }
        return try {
            // Unlike the other methods this uses the device locale, so month and day names follow
            // the user's language.
            SimpleDateFormat(dateFormat, Locale.getDefault()).apply { timeZone = TimeZone.getDefault() }
                .format(calendar.time)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Convert a date string from one format to another.
     * 
     * @param dateString The input date string
     * @param currentDateFormat The format of the input date string
     * @param targetDateFormat The desired output format
     * @return Converted date string, or null if conversion fails
     * 
     * Example: convertDateFormat("19-07-2024", "dd-MM-yyyy", "EEE, dd MMM, yyyy")
     */
    fun convertDateFormat(
        dateString: String?, 
        currentDateFormat: String, 
        targetDateFormat: String
    ): String? {
        // Both formatters use the device time zone, so a plain date keeps its calendar day across
        // the conversion.
        return try {
            val currentFormat = SimpleDateFormat(currentDateFormat, Locale.US)
            val targetFormat = SimpleDateFormat(targetDateFormat, Locale.US)
            targetFormat.format(currentFormat.parse(dateString))
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Parse a date-time string in the local timezone and format it in GMT.
     * 
     * @param createdDate The local date-time string to convert
     * @param currentFormat The format of the input local date-time string
     * @param targetFormat The desired output format
     * @return Converted date string in GMT, or null if conversion fails
     */
    fun convertLocalToGmt(
        createdDate: String,
        currentFormat: String,
        targetFormat: String
    ): String? {
        return try {
            val currentFormatter = SimpleDateFormat(currentFormat, Locale.US)
            currentFormatter.timeZone = TimeZone.getDefault()
            val targetFormatter = SimpleDateFormat(targetFormat, Locale.US)
            targetFormatter.timeZone = TimeZone.getTimeZone("GMT")
            // Any parse or pattern error returns null.
            targetFormatter.format(currentFormatter.parse(createdDate))
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Parse a date-time string in GMT and format it in the local timezone.
     * 
     * @param dateString The GMT date-time string to convert
     * @param currentDateFormat The format of the input GMT date-time string
     * @param targetDateFormat The desired output format
     * @return Converted date string in the local timezone, or null if conversion fails
     */
    fun convertGmtToLocal(
        dateString: String?,
        currentDateFormat: String,
        targetDateFormat: String
    ): String? {
        return try {
            val currentFormat = SimpleDateFormat(currentDateFormat, Locale.US).apply {
                timeZone = TimeZone.getTimeZone("GMT")
            }
            val targetFormat = SimpleDateFormat(targetDateFormat, Locale.US)
            val date = currentFormat.parse(dateString)
            // The target zone is set before formatting; setting it after format would have no
            // effect on the returned string.
            targetFormat.timeZone = TimeZone.getDefault()
            targetFormat.format(date)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
