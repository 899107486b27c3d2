/*
 * Runs logout while offline against a full setup, then checks what it tears down and what it
 * keeps. It also covers hasActiveSession and the location service's start and stop cycle. Offline
 * matters because logout's LOGOUT event then lands in sync_logs, where it can be read back.
 */
package unnamed

import android.app.ActivityManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.ContentValues
import android.content.Intent
import android.database.DatabaseUtils
import android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET

import java.util.concurrent.FutureTask

import mobile.fourkites.com.carrierLink.location.service.LocationService

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// Logout, the session and the location service.
@RunWith(RobolectricTestRunner::class)
class LogoutTest {

    private val preferences get() = AppPreferences.getInstance(app)

    @Before
    fun offline() {
        setNetworkCapabilities(NET_CAPABILITY_INTERNET)
    }

    private fun runLocationService() {
        // A running-service entry for LocationService makes ActivityManager report the service as
        // running, which is the case in which logout sends it a stop intent.
        val running = ActivityManager.RunningServiceInfo()
        running.service = ComponentName(app, LocationService::class.java)
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(listOf(running))
    }

    @Test
    fun logoutClearsTheUserAndKeepsTheSettings() {
        runLocationService()
        showNotification(app, "Title", "Text", 1)
        // The empty task is never run, so cancel succeeds and isCancelled turns true.
        val work = FutureTask<Unit> {}
        // It is queued under files_sync, the tag that logout cancels.
        WorkScheduler.getInstance().queued["files_sync"] = mutableListOf(work)
        val values = ContentValues()
        values.put("id", 1)
        // One loads row is inserted so that the emptied table can be observed.
        AppDatabaseHelper.getInstance(app).writableDatabase.insert("loads", null, values)
        preferences.setSession(Session("token"))
        preferences.setRoutesAdv(3)
        preferences.setUserCountry("DE")
        // These settings, like routes_adv and the country, must survive logout.
        preferences.sharedPreferences.edit().putString("environment_mode", "uat")
                .putBoolean("location_disclosure", true).putString("skipped_update", "2.0").commit()

        logout(app)

        // logout stops the service by starting it with the stop extra, which LocationService
        // handles.
        val stop = shadowOf(app).nextStartedService
        assertEquals(LocationService::class.java.name, stop.component!!.className)
        assertEquals("stopService", stop.getStringExtra("locationServiceAction"))
        // The count includes the notification posted before logout.
        assertEquals(0, app.getSystemService(NotificationManager::class.java).activeNotifications.size)
        assertTrue(work.isCancelled)
        // Offline, the LOGOUT event becomes the only sync_logs row.
        assertEquals(listOf("LOGOUT"), syncLogs().map { it["code"] })
        assertEquals(0L, DatabaseUtils.queryNumEntries(
                AppDatabaseHelper.getInstance(app).readableDatabase, "loads"))
        assertNull(preferences.getSession())
        assertEquals("uat", preferences.getEnvironment())
        assertEquals(3, preferences.sharedPreferences.getInt("routes_adv", 0))
        assertEquals("DE", preferences.getUserCountry())
        assertTrue(preferences.isLocationDisclosureShown())
        assertEquals("2.0", preferences.sharedPreferences.getString("skipped_update", null))
    }

    @Test
    fun logoutKeepsHelpDisplayed() {
        preferences.sharedPreferences.edit().putBoolean("help_displayed", true).commit()
        logout(app)
        assertTrue(preferences.sharedPreferences.getBoolean("help_displayed", false))
    }

    @Test
    fun logoutStartsNoServiceWhenLocationServiceIsNotRunning() {
        logout(app)
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun activeSessionNeedsAStoredToken() {
        // No session, and then a session without a token, both count as inactive; only a stored
        // token makes the session active.
        assertFalse(hasActiveSession(app))
        preferences.setSession(Session(null))
        assertFalse(hasActiveSession(app))
        preferences.setSession(Session("token"))
        assertTrue(hasActiveSession(app))
    }

    @Test
    fun locationServiceRunsInForegroundUntilItsStopRequest() {
        // A null context is ignored without throwing.
        startLocationService(null, Intent())
        startLocationService(app, Intent(app, LocationService::class.java))
        val start = shadowOf(app).nextStartedService
        assertEquals(LocationService::class.java.name, start.component!!.className)

        // The service is built from the intent that startLocationService sent; create and the
        // first start command put it in the foreground.
        val controller = Robolectric.buildService(LocationService::class.java, start).create().startCommand(0, 1)
        val service = shadowOf(controller.get())
        assertEquals("FKM", service.lastForegroundNotification.channelId)
        assertFalse(service.isStoppedBySelf)

        // The same intent plus the stop extra, sent as start id 2, takes the service out of the
        // foreground and stops it.
        controller.withIntent(Intent(start).putExtra("locationServiceAction", "stopService")).startCommand(0, 2)
        assertTrue(service.isForegroundStopped)
        assertTrue(service.isStoppedBySelf)
    }
}
