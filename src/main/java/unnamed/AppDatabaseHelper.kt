/*
 * Creates and shares the SQLite file app.db at version 1. onCreate runs once, when the file is
 * first opened, and lays out sixteen id-only tables plus sync_logs. Callers reach the helper only
 * through getInstance, and SyncLogTableHandler opens it through the overload that takes a
 * password.
 */
package unnamed

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The app database: the tables that logout empties, and sync_logs.
 */
class AppDatabaseHelper private constructor(private val application: Context) :
        SQLiteOpenHelper(application, "app.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // Each listed table gets only an integer primary key, so inserts into these tables may
        // carry nothing but id.
        for (table in listOf("loads", "stops", "loadRequests", "stopFiles", "locations", "dutyStatus",
                "postRequests", "getRequests", "deviceDetails", "messages", "uoms", "pods", "return_items",
                "return_receipt", "file_poller", "self_assign_load_results")) {
            db.execSQL("CREATE TABLE $table (id INTEGER PRIMARY KEY)")
        }
        db.execSQL("CREATE TABLE sync_logs (id INTEGER PRIMARY KEY, code TEXT, timestamp TEXT, " +
                "sync_log INTEGER, device_time_stamp TEXT, is_daylight_saving INTEGER)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    // The framework's SQLite has no encryption, so the password is not applied.
    fun getWritableDatabase(password: String): SQLiteDatabase = writableDatabase

    companion object {
        private var instance: AppDatabaseHelper? = null

        // One helper for the application, so that its callers share one connection.
        @Synchronized
        fun getInstance(context: Context): AppDatabaseHelper {
            val application = context.applicationContext
            // This is a reference comparison. The first call, when instance is null, and any call
            // from a different Application object build a new helper; calls with the same
            // application reuse the existing one.
            if (instance?.application !== application) {
                instance = AppDatabaseHelper(application)
            }
            return instance!!
        }
    }
}
