/*
 * Keeps a foreground notification up for as long as the service runs. Every start command first
 * enters the foreground on the FKM channel, with the app name as title, and then either stops on
 * request or keeps running.
 */
package mobile.fourkites.com.carrierLink.location.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

import mobile.fourkites.com.carrierLink.R

import unnamed.NotificationBuilder

/**
 * The foreground service that startLocationService starts. An intent whose extra
 * "locationServiceAction" is "stopService" ends it.
 */
class LocationService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // startForegroundService requires the service to call startForeground on every start.
        val notification = NotificationBuilder(this, "FKM")
        notification.baseNotification.icon = R.drawable.ic_action_logo
        notification.setContentTitle(getString(R.string.app_name))
        startForeground(NOTIFICATION_ID, notification.build())
        // A null intent, which the system passes when it recreates a sticky service, counts as an
        // ordinary start.
        if (intent?.getStringExtra("locationServiceAction") == "stopService") {
            // true also removes the foreground notification before the service stops itself.
            stopForeground(true)
            stopSelf()
            return START_NOT_STICKY
        }
        return START_STICKY
    }

    companion object {
        private const val NOTIFICATION_ID = 1
    }
}
