/*
 * Checks DateUtils parsing, formatting and GMT/local conversion with the default zone pinned to
 * Asia/Kolkata, five and a half hours ahead of GMT. It also checks that unparseable input or an
 * unusable pattern gives null, and that a null date formats as the text null.
 */
package app.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.util.Calendar
import java.util.TimeZone

class DateUtilsTest {

    /**
     * Sets the JVM default zone for the block and restores the previous one in finally, even when
     * an assertion throws, so other tests keep their zone.
     */
    private fun <T> inZone(zone: String, block: () -> T): T {
        val saved = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone(zone))
        try { return block() } finally { TimeZone.setDefault(saved) }
    }

    @Test
    fun parsesFormatsAndConverts() = inZone("Asia/Kolkata") {
        val cal = DateUtils.parseToCalendar("19-07-2024 05:30 PM", "dd-MM-yyyy hh:mm a")!!
        // In the 12-hour pattern, 05:30 PM reads as hour 17.
        assertEquals(17, cal.get(Calendar.HOUR_OF_DAY))
        assertEquals(Calendar.JULY, cal.get(Calendar.MONTH))

        val gmt = DateUtils.parseGmtToCalendar("2024-07-19T17:30:00Z", "yyyy-MM-dd'T'HH:mm:ss'Z'")!!
        assertEquals(23, gmt.get(Calendar.HOUR_OF_DAY)) // 17:30 GMT is 23:00 in India
        assertEquals(0, gmt.get(Calendar.MINUTE))

        assertEquals("19-07-2024 17:30", DateUtils.formatDate(cal.time, "dd-MM-yyyy HH:mm"))
        assertEquals("19 Jul, 2024", DateUtils.formatMillis(cal.timeInMillis, "dd MMM, yyyy"))
        assertEquals("Fri, 19 Jul, 2024", DateUtils.convertDateFormat("19-07-2024", "dd-MM-yyyy", "EEE, dd MMM, yyyy"))
        // 17:30 local minus 5:30 gives 12:00 GMT; the next line converts the other way, adding
        // 5:30 to give 23:00.
        assertEquals("2024-07-19 12:00", DateUtils.convertLocalToGmt("2024-07-19 17:30", "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH:mm"))
        assertEquals("2024-07-19 23:00", DateUtils.convertGmtToLocal("2024-07-19 17:30", "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH:mm"))
    }

    @Test
    fun unparseableGivesNull() {
        assertNull(DateUtils.parseToCalendar("not a date", "dd-MM-yyyy"))
        assertNull(DateUtils.parseGmtToCalendar(null, "dd-MM-yyyy"))
        // The unknown pattern letter makes formatting fail, which gives null rather than an
        // exception.
        assertNull(DateUtils.formatMillis(0, "not a pattern q"))
        assertNull(DateUtils.convertDateFormat("31/31", "dd-MM-yyyy", "yyyy"))
        assertNull(DateUtils.convertLocalToGmt("x", "yyyy", "yyyy"))
        assertNull(DateUtils.convertGmtToLocal("x", "yyyy", "yyyy"))
        // A null date is formatted as the string null, not returned as null.
        assertEquals("null", DateUtils.formatDate(null, "yyyy"))
    }
}
