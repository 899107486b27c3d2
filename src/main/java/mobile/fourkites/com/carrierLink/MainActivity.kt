package mobile.fourkites.com.carrierLink

import android.app.Activity

/**
 * The login screen, and the app's launcher activity.
 */
class MainActivity : Activity()
