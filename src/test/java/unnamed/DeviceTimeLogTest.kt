package unnamed

import android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET

import java.util.Date

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Job 9, offline: the device time skew becomes sync logs.
@RunWith(RobolectricTestRunner::class)
class DeviceTimeLogTest {

    private val utcMillis = 1700000000000L // 2023-11-14T22:13:20Z

    @Before
    fun offline() {
        setNetworkCapabilities(NET_CAPABILITY_INTERNET)
    }


    @Test
    fun offlineSkewBecomesSyncLogRow() {
        syncDeviceTimeStamp(app, Date(utcMillis - 120000), utcMillis)
        val row = syncLogs().single()
        assertEquals("DTNS", row["code"])
        assertEquals("0", row["sync_log"])
        assertEquals("2023-11-14T22:13:20Z", row["device_time_stamp"])
    }

    @Test
    fun skewUnderAMinuteLogsNothingInEitherDirection() {
        syncDeviceTimeStamp(app, Date(utcMillis - 30000), utcMillis)
        syncDeviceTimeStamp(app, Date(utcMillis + 59999), utcMillis)
        assertEquals(0, syncLogs().size)
        syncDeviceTimeStamp(app, Date(utcMillis + 90000), utcMillis)
        assertEquals(1, syncLogs().size)
    }

}
