/*
 * Opens the database that holds sync_logs. Each handler only wraps the application context, and
 * every openDatabase call goes to the one AppDatabaseHelper instance, so all handlers share its
 * connection.
 */
package unnamed

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import mobile.fourkites.com.carrierLink.common.Constants

/**
 * The handler of the sync_logs table, the logs kept for a later sync.
 */
class SyncLogTableHandler private constructor(private val context: Context) {

    fun openDatabase(): SQLiteDatabase =
            AppDatabaseHelper.getInstance(context).getWritableDatabase(Constants.DATABASE_PASSWORD)

    companion object {
        lateinit var database: SQLiteDatabase

        fun getInstance(context: Context) = SyncLogTableHandler(context.applicationContext)
    }
}
