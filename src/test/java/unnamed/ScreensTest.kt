/*
 * Covers the screen helpers against Robolectric's shadows. Notifications are read through the
 * NotificationManager shadow, navigation through the started-activity queue of a MainActivity
 * built with setup, and dialog and keyboard state through their own shadows. nextStartedActivity
 * returns each started intent once, and null when none is left.
 */
package unnamed

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ProgressBar

import mobile.fourkites.com.carrierLink.CarrierLinkApp
import mobile.fourkites.com.carrierLink.MainActivity
import mobile.fourkites.com.carrierLink.R
import mobile.fourkites.com.carrierLink.screens.HomeScreenActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

// Notifications, navigation, the progress dialog and the keyboard.
@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    private val notificationManager get() = app.getSystemService(NotificationManager::class.java)

    /**
     * Each call builds and resumes a fresh MainActivity for the helpers that need a live activity.
     */
    private fun openActivity(): Activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun showNotificationPostsWithIntentToHomeScreen() {
        // Id 7 is used to look the notification up; its tap intent opens HomeScreenActivity with
        // the title as notificationSource.
        showNotification(app, "Title", "Text", 7)
        val notification = shadowOf(notificationManager).getNotification(7)
        assertEquals("FKM", notification.channelId)
        assertEquals(R.drawable.ic_action_logo, notification.smallIcon.resId)
        assertEquals("Title", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Text", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        val intent = shadowOf(notification.contentIntent).savedIntents.single()
        assertEquals(HomeScreenActivity::class.java.name, intent.component!!.className)
        assertEquals("Title", intent.getStringExtra("notificationSource"))
    }

    @Test
    fun showNotificationPostsNothingWhileNotificationsAreDisabled() {
        // The shadow's switch is what areNotificationsEnabled reports.
        shadowOf(notificationManager).setNotificationsEnabled(false)
        showNotification(app, "Title", "Text", 7)
        assertEquals(0, notificationManager.activeNotifications.size)
    }

    @Test
    fun notificationsAreCancelledOneOrAll() {
        for (id in 1..3) {
            showNotification(app, "Title", "Text", id)
        }
        // Cancelling id 1 leaves ids 2 and 3; cancelAllNotifications then clears both.
        cancelNotification(app, 1)
        assertNull(shadowOf(notificationManager).getNotification(1))
        assertEquals(2, notificationManager.activeNotifications.size)
        cancelAllNotifications(app)
        assertEquals(0, notificationManager.activeNotifications.size)
    }

    @Test
    fun homeScreenOpensWithExtrasOrTheActivityCloses() {
        val activity = openActivity()
        val bundle = Bundle()
        bundle.putString("load", "7")
        // With true, the bundle's extras are copied onto an intent whose flags are exactly
        // CLEAR_TOP, and the caller stays open.
        openHomeScreen(activity, true, bundle)
        val home = shadowOf(activity).nextStartedActivity
        assertEquals(HomeScreenActivity::class.java.name, home.component!!.className)
        assertEquals("7", home.getStringExtra("load"))
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.flags)
        assertFalse(activity.isFinishing)

        // With false and no bundle, nothing starts and the caller finishes.
        openHomeScreen(activity, false, null)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun goToHomeScreenOpensItAndFinishes() {
        val activity = openActivity()
        goToHomeScreen(activity)
        val home = shadowOf(activity).nextStartedActivity
        assertEquals(HomeScreenActivity::class.java.name, home.component!!.className)
        // Unlike openHomeScreen, this adds REORDER_TO_FRONT and always finishes the caller.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, home.flags)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun restartLoginScreenLogsOutAndOpensLogin() {
        val activity = openActivity()
        // The flag is set to true first so that the reset to false can be observed.
        CarrierLinkApp.isLoggedIn = true
        restartLoginScreen(activity)
        assertFalse(CarrierLinkApp.isLoggedIn)
        val login = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, login.component!!.className)
        assertTrue(login.getBooleanExtra("DO_LOGIN", false))
        // The default of true makes this check fail unless fresh_login was put as false.
        assertFalse(login.getBooleanExtra("fresh_login", true))
    }

    @Test
    fun openUrlInBrowserOpensOnlyAResolvedBrowser() {
        val activity = openActivity()
        val url = "https://example.org/help"
        // A null activity is ignored, and with no activity resolving the VIEW intent, nothing
        // starts.
        openUrlInBrowser(null, url)
        openUrlInBrowser(activity, url)
        assertNull(shadowOf(activity).nextStartedActivity)

        val browser = ResolveInfo()
        browser.activityInfo = ActivityInfo()
        browser.activityInfo.packageName = "browser"
        browser.activityInfo.name = "Browser"
        // Registering a resolvable browser is what lets the next call start it with the VIEW
        // action and the URL.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser)
        openUrlInBrowser(activity, url)
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(url, opened.dataString)
    }

    @Test
    fun progressDialogShowsItsLayoutUntilDismissed() {
        // showProgressDialog returns a nullable dialog; here it shows at once and is the latest
        // dialog.
        val dialog = showProgressDialog(openActivity())!!
        assertTrue(dialog.isShowing)
        assertSame(dialog, ShadowDialog.getLatestDialog())
        // A ProgressBar as the content frame's first child shows that the dialog's own layout was
        // set.
        assertTrue(dialog.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) is ProgressBar)
        dismissDialogSafely(dialog)
        assertFalse(dialog.isShowing)
        // dismissDialogSafely also accepts null without throwing.
        dismissDialogSafely(null)
    }

    @Test
    fun hideSoftKeyboardHidesTheSoftInput() {
        val activity = openActivity()
        val view = EditText(activity)
        // The EditText is attached as content so that it can receive the soft input before
        // hideSoftKeyboard hides it.
        activity.setContentView(view)
        val inputMethodManager = activity.getSystemService(InputMethodManager::class.java)
        inputMethodManager.showSoftInput(view, 0)
        assertTrue(shadowOf(inputMethodManager).isSoftInputVisible)
        hideSoftKeyboard(activity, view)
        assertFalse(shadowOf(inputMethodManager).isSoftInputVisible)
    }
}
