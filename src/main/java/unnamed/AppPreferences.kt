/*
 * Wraps one SharedPreferences file, app_preferences, with typed getters and setters; the user and
 * the session are stored as Gson JSON strings. Each getInstance call builds a new wrapper over the
 * application context, but all wrappers read and write the same file, so a write through one is
 * visible to the others. The setters use apply, which updates memory at once and writes the file
 * later.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson

/**
 * The app's preferences, kept in one private preferences file. Each value uses the key that
 * GeneralUtils.kt reads or writes for it.
 */
class AppPreferences private constructor(context: Context) {

    val sharedPreferences: SharedPreferences =
            context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE)

    /**
     * An unset environment reads as the empty string, never as null.
     */
    fun getEnvironment(): String = sharedPreferences.getString("environment_mode", "") ?: ""

    fun getUserCountry(): String? = sharedPreferences.getString("user_country", null)

    fun setUserCountry(country: String?) {
        sharedPreferences.edit().putString("user_country", country).apply()
    }

    fun isUpdatedDisclosureShown() = sharedPreferences.getBoolean("updated_disclosure", false)

    fun isLocationDisclosureShown() = sharedPreferences.getBoolean("location_disclosure", false)

    fun setRoutesAdv(routesAdv: Int) {
        sharedPreferences.edit().putInt("routes_adv", routesAdv).apply()
    }

    fun shouldDisplayFreshLocationDialog() = sharedPreferences.getBoolean("fresh_location_dialog", false)

    fun setDisplayFreshLocationDialog(display: Boolean) {
        sharedPreferences.edit().putBoolean("fresh_location_dialog", display).apply()
    }

    fun isMoEngageEnabled() = sharedPreferences.getBoolean("moengage_enabled", false)

    /**
     * When nothing is stored, getString gives null, Gson returns null for it, and the missing user
     * comes back as null.
     */
    fun getUser(): User? = Gson().fromJson(sharedPreferences.getString("user", null), User::class.java)

    fun getSession(): Session? = Gson().fromJson(sharedPreferences.getString("session", null), Session::class.java)

    // A null session removes the stored one.
    fun setSession(session: Session?) {
        sharedPreferences.edit().putString("session", session?.let { Gson().toJson(it) }).apply()
    }

    companion object {
        fun getInstance(context: Context) = AppPreferences(context.applicationContext)
    }
}
