/*
 * Formats the current instant with a caller's pattern in UTC, building a new US-locale formatter
 * on each call so that no formatter is ever shared.
 */
package unnamed

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateTimeUtils {
    // The current time formatted with pattern, in UTC.
    fun formatCurrentTime(pattern: String): String {
        val format = SimpleDateFormat(pattern, Locale.US)
        format.timeZone = TimeZone.getTimeZone("UTC")
        return format.format(Date())
    }
}
