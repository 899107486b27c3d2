/*
 * Runs syncDeviceTimeStamp while offline and reads back the sync_logs rows, whose values come back
 * as strings. The tests pin the skew threshold, the 24-hour limit, the UTC stamps and the
 * daylight-saving flag.
 */
package unnamed

import android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET

import java.util.Date
import java.util.TimeZone

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Offline, the device time skew becomes sync logs.
@RunWith(RobolectricTestRunner::class)
class DeviceTimeLogTest {

    private val utcMillis = 1700000000000L // 2023-11-14T22:13:20Z
    private val hour = 3600000L

    @Before
    fun offline() {
        // INTERNET without VALIDATED makes isNetworkConnected false.
        setNetworkCapabilities(NET_CAPABILITY_INTERNET)
    }

    /**
     * Swaps the JVM default zone in for block and restores the old zone even if block throws.
     */
    private fun <T> inTimeZone(id: String, block: () -> T): T {
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone(id))
        try {
            return block()
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun offlineSkewBecomesSyncLogRow() {
        syncDeviceTimeStamp(app, Date(utcMillis - 120000), utcMillis)
        val row = syncLogs().single()
        assertEquals("DTNS", row["code"])
        assertEquals("0", row["sync_log"])
        assertEquals("2023-11-14T22:11:20Z", row["device_time_stamp"])
    }

    @Test
    fun skewUnderAMinuteLogsNothingInEitherDirection() {
        // Skews of 30 s behind and 59.999 s ahead log nothing; a skew of 90 s ahead logs one row.
        syncDeviceTimeStamp(app, Date(utcMillis - 30000), utcMillis)
        syncDeviceTimeStamp(app, Date(utcMillis + 59999), utcMillis)
        assertEquals(0, syncLogs().size)
        syncDeviceTimeStamp(app, Date(utcMillis + 90000), utcMillis)
        assertEquals(1, syncLogs().size)
    }

    @Test
    fun skewIsLoggedAtMostOnceEvery24Hours() {
        // Device times fall at 0, 1, 25 and 26 hours, each 2 minutes behind. Hour 0 logs, hour 1
        // is within 24 h of it, hour 25 logs, and hour 26 is within 24 h of that, giving 2 rows.
        for (hours in listOf(0L, 1L, 25L, 26L)) {
            val date = Date(utcMillis + hours * hour)
            syncDeviceTimeStamp(app, date, date.time + 120000)
        }
        assertEquals(2, syncLogs().size)
    }

    @Test
    fun deviceTimeStampIsUtcWhateverTheDeviceZone() {
        // In Berlin's zone the stamp is still 22:11:20Z.
        inTimeZone("Europe/Berlin") { syncDeviceTimeStamp(app, Date(utcMillis - 120000), utcMillis) }
        assertEquals("2023-11-14T22:11:20Z", syncLogs().single()["device_time_stamp"])
    }

    @Test
    fun daylightSavingIsThatOfTheDeviceZoneAtTheDeviceTime() {
        // July falls within New York's daylight saving time and mid-November does not, so the
        // flags read 1 and then 0.
        val july = 1689000000000L // 2023-07-10
        inTimeZone("America/New_York") {
            syncDeviceTimeStamp(app, Date(july), july + 120000)
            syncDeviceTimeStamp(app, Date(utcMillis), utcMillis + 120000)
        }
        assertEquals(listOf("1", "0"), syncLogs().map { it["is_daylight_saving"] })
    }
}
