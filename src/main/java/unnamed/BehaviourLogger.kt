/*
 * Records one behaviour event per call. Online, logEvent posts the JSON body {"logs":[{ecode,
 * timestamp}]} to the user's behaviours URL on a background LogTask. Offline, it writes the same
 * code and timestamp as a sync_logs row for a later sync. Timestamps are UTC in dateFormat.
 */
package unnamed

import android.content.ContentValues
import android.content.Context
import android.os.AsyncTask
import android.util.Log

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

import org.json.JSONArray
import org.json.JSONObject

/**
 * Sends the app's behaviour logs to the driver-service.
 */
object BehaviourLogger {

    // The pattern of log timestamps.
    const val dateFormat = "yyyy-MM-dd'T'HH:mm:ss'Z'"

    fun buildRequestBody(context: Context, logs: JSONArray): JSONObject = JSONObject().put("logs", logs)

    /**
     * Sends one log of the event [code] the way syncDeviceTimeStamp does: to the user's behaviours
     * URL when the device is online, otherwise as a sync log.
     */
    fun logEvent(context: Context, code: String) {
        // With dateFormat and UTC, the instant 1700000000000 ms is written as
        // "2023-11-14T22:13:20Z".
        val timestamp = DateTimeUtils.formatCurrentTime(dateFormat)
        if (isNetworkConnected(context)) {
            val user = AppPreferences.getInstance(context).getUser()
            // The path needs the user's id, so it is built only when a user is stored; user 42
            // gives the path /api/v1/users/42/behaviours.
            val url = if (user != null) {
                buildServerUrl(context, "https://driver-service") +
                        UrlBuilder.buildPath("/api/v1/users/" + user.getId() + "/behaviours", context)
            } else {
                ""
            }
            val logs = JSONArray().put(JSONObject().put("ecode", code).put("timestamp", timestamp))
            LogTask(context).execute(url, buildRequestBody(context, logs).toString(), "APP_BEHAVIOUR_LOG")
        } else {
            val values = ContentValues()
            values.put("code", code)
            values.put("timestamp", timestamp)
            values.put("sync_log", 0)
            SyncLogTableHandler.getInstance(context).openDatabase().insert("sync_logs", null, values)
        }
    }

    /**
     * POSTs a JSON body on a background thread: execute(url, body, tag). The outcome is logged
     * under tag.
     */
    class LogTask(context: Context) : AsyncTask<String, Void, Unit>() {

        override fun doInBackground(vararg params: String) {
            // execute must pass the url, the body and the tag in that order; with fewer than three
            // values, this destructuring throws before the try is reached.
            val (url, body, tag) = params
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                // use closes the stream after the UTF-8 body is written, and reading responseCode
                // then waits for the server's reply.
                connection.outputStream.use { it.write(body.toByteArray()) }
                Log.d(tag, "POST " + url + ": " + connection.responseCode)
                connection.disconnect()
            } catch (e: IOException) {
                Log.e(tag, "POST $url failed", e)
            }
        }
    }
}
