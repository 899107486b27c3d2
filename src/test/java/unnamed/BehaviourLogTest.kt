/*
 * Drives logging while online with user 42 stored, then reads what DriverServiceStub.received got.
 * Each post arrives as a path and a JSON body, and is polled with a timeout because LogTask posts
 * from a background thread.
 */
package unnamed

import android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET
import android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED

import java.util.Date
import java.util.concurrent.TimeUnit

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Online, the logs reach the driver-service stand-in at the user's behaviours URL.
@RunWith(RobolectricTestRunner::class)
class BehaviourLogTest {

    @Before
    fun onlineWithUser42() {
        // Clearing the queue first keeps a post from an earlier test from being read here.
        DriverServiceStub.received.clear()
        // commit writes at once, so getUser already sees user 42 when the test body runs.
        AppPreferences.getInstance(app).sharedPreferences.edit().putString("user", toJsonString(User(42))).commit()
        setNetworkCapabilities(NET_CAPABILITY_INTERNET, NET_CAPABILITY_VALIDATED)
    }

    private fun receivedLog(): JSONObject {
        val (path, body) = DriverServiceStub.received.poll(10, TimeUnit.SECONDS)!!
        assertEquals("/api/v1/users/42/behaviours", path)
        return JSONObject(body).getJSONArray("logs").getJSONObject(0)
    }

    @Test
    fun onlineSkewIsPostedToTheUsersBehaviours() {
        // The device clock reads two minutes behind 1700000000000, which is 22:13:20Z, so
        // deviceTimeStamp is 22:11:20Z.
        val utcMillis = 1700000000000L
        syncDeviceTimeStamp(app, Date(utcMillis - 120000), utcMillis)
        val log = receivedLog()
        assertEquals("DTNS", log.getString("ecode"))
        assertEquals("2023-11-14T22:11:20Z", log.getString("deviceTimeStamp"))
        assertTrue(log.getString("timestamp").matches(Regex("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ")))
        assertFalse(log.getBoolean("isDaylightSaving"))
        // Online, the event is sent, so no sync_logs row is kept.
        assertEquals(0, syncLogs().size)
    }

    @Test
    fun logoutPostsLogoutLog() {
        logout(app)
        assertEquals("LOGOUT", receivedLog().getString("ecode"))
    }
}
