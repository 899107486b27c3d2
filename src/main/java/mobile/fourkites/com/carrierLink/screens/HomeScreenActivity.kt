package mobile.fourkites.com.carrierLink.screens

import android.app.Activity

/**
 * The home screen, opened after login and from notifications.
 */
class HomeScreenActivity : Activity()
