/*
 * Sets up the app process: onCreate creates the notification channel before any activity or
 * service runs, and the companion holds a process-wide login flag.
 */
package mobile.fourkites.com.carrierLink

import android.app.Application

import unnamed.createNotificationChannel

class CarrierLinkApp : Application() {

    companion object {
        // Whether a user is logged in. restartLoginScreen sets it to false.
        var isLoggedIn = false
    }

    override fun onCreate() {
        super.onCreate()
        // showNotification and LocationService post to the "FKM" channel made here.
        createNotificationChannel(this)
    }
}
