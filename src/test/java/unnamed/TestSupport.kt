/*
 * Gives Robolectric tests the application, lets a test fake which capabilities the active network
 * reports, and reads back every sync_logs row so a test can assert on what the code under test
 * wrote.
 */
package unnamed

import android.app.Application
import android.net.ConnectivityManager

import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * A getter, so each use fetches the current test's application rather than one kept from an
 * earlier test.
 */
val app: Application get() = RuntimeEnvironment.getApplication()

// Gives the active network these capabilities only.
fun setNetworkCapabilities(vararg capabilities: Int) {
    val connectivityManager = app.getSystemService(ConnectivityManager::class.java)
    val networkCapabilities = ShadowNetworkCapabilities.newInstance()
    capabilities.forEach { shadowOf(networkCapabilities).addCapability(it) }
    // Replaces whatever capabilities the active network reported before.
    shadowOf(connectivityManager).setNetworkCapabilities(connectivityManager.activeNetwork, networkCapabilities)
}

// The sync_logs rows, each as column to value.
fun syncLogs(): List<Map<String, String?>> =
        AppDatabaseHelper.getInstance(app).readableDatabase
                .query("sync_logs", null, null, null, null, null, "id").use { cursor ->
                    generateSequence { if (cursor.moveToNext()) cursor.columnNames.associateWith { cursor.getString(cursor.getColumnIndex(it)) } else null }
                            .toList()
                }
