/*
 * Reports whether the app may post notifications, working from the application context so that no
 * short-lived activity is held.
 */
package unnamed

import android.app.NotificationManager
import android.content.Context
import android.os.Build

class NotificationSettings private constructor(private val context: Context) {

    // Whether the app's notifications are on in the system's settings.
    fun isEnabled(): Boolean {
        // Before API 24 the manager offers no areNotificationsEnabled, so notifications count as
        // on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return true
        }
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        return notificationManager.areNotificationsEnabled()
    }

    companion object {
        fun getInstance(context: Context) = NotificationSettings(context.applicationContext)
    }
}
