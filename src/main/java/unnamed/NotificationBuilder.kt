/*
 * Collects an icon, a title, a text and a tap intent, and build turns them into a platform
 * notification. build reads the fields at the moment it is called, so every setter, and the icon
 * on baseNotification, must be set before it.
 */
package unnamed

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.os.Build

/**
 * Builds a notification on the channel [channelId]. The caller sets the icon on [baseNotification].
 */
class NotificationBuilder(private val context: Context, private val channelId: String) {

    val baseNotification = Notification()
    var contentIntent: PendingIntent? = null
    private var title: CharSequence? = null
    private var text: CharSequence? = null

    fun setContentTitle(title: CharSequence) {
        this.title = title
    }

    fun setContentText(text: CharSequence) {
        this.text = text
    }

    fun build(): Notification {
        // Channels exist only from Android O; older versions use the builder without a channel,
        // and channelId is dropped.
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder(context, channelId)
        } else {
            Notification.Builder(context)
        }
        return builder.setSmallIcon(baseNotification.icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .build()
    }
}
