/*
 * Holds the constant that SyncLogTableHandler passes when opening the app database.
 */
package mobile.fourkites.com.carrierLink.common

object Constants {
    // The password the app database is opened with.
    const val DATABASE_PASSWORD = "app_database"
}
