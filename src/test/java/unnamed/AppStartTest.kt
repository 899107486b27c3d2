/*
 * Boots the app under Robolectric and checks two things. The Application class has run its
 * onCreate, which created the FKM channel. The package's launch intent resolves to MainActivity,
 * which then starts without finishing.
 */
package unnamed

import android.app.NotificationManager
import android.content.Context

import mobile.fourkites.com.carrierLink.CarrierLinkApp
import mobile.fourkites.com.carrierLink.MainActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

// The README's start command: the app starts in its host and opens its launcher.
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun appStartsAndOpensLauncherActivity() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is CarrierLinkApp)
        val notificationManager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A non-null channel shows that CarrierLinkApp.onCreate ran before the test body.
        assertNotNull(notificationManager.getNotificationChannel("FKM"))

        // The launch intent comes from the manifest's launcher entry; the !! fails the test when
        // no such entry is declared.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        // The class is loaded by its resolved name, so the activity built is the one the manifest
        // declares; setup drives it from creation through to resume.
        val activity = Robolectric.buildActivity(Class.forName(launch.component!!.className)
                .asSubclass(android.app.Activity::class.java), launch).setup().get()
        assertTrue(activity is MainActivity && !activity.isFinishing)
        println("Started " + app.javaClass.name + " with notification channel FKM, and opened its launcher " +
                "activity " + activity.javaClass.name)
    }
}
