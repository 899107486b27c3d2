package unnamed

import android.content.Context

/**
 * The manager of the installed app. checkAppVersionChanged only obtains it.
 */
class AppManager private constructor(private val context: Context) {

    companion object {
        fun getInstance(context: Context) = AppManager(context.applicationContext)
    }
}
