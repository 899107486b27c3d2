/*
 * Checks the top-level device helpers, one area per test, against Robolectric's shadow services
 * and the app's preferences. Tests that change process-wide state, such as the default locale or a
 * file on the storage path, undo the change in finally blocks so that later tests start clean.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Color
import android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET
import android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED
import android.telephony.TelephonyManager

import java.io.File
import java.util.Locale

import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// Countries, locale, network, app version, server URL, bitmaps, the debug log file and UTC time.
@RunWith(RobolectricTestRunner::class)
class DeviceTest {

    /**
     * This is a getter, so each use builds a fresh wrapper; all of the wrappers share one
     * preferences file.
     */
    private val preferences get() = AppPreferences.getInstance(app)

    /**
     * The shadow lets tests set the SIM country and the phone type that getCountryCode reads.
     */
    private val telephony get() = shadowOf(app.getSystemService(TelephonyManager::class.java))

    @Test
    fun countryCodesAssetListsUsAndEuropeanCountries() {
        val countries = JSONArray(readCountryCodesJson(app))
        val codes = (0 until countries.length()).map { countries.getJSONObject(it).getString("code") }
        // The asset lists US first, then the European countries in the order of the
        // comma-separated european_countries string.
        assertEquals(listOf("US") + app.getString(mobile.fourkites.com.carrierLink.R.string.european_countries).split(","), codes)
        assertEquals("+1", countries.getJSONObject(0).getString("dial_code"))
        assertEquals("\uD83C\uDDFA\uD83C\uDDF8", countryCodeToFlagEmoji("US"))
    }

    @Test
    fun countryComesFromTheSimElseTheLocale() {
        telephony.setSimCountryIso("de")
        assertEquals("DE", getCountryCode(app))
        assertTrue(isEuropeanCountry(app) && !isUsaCountry(app))
        // With a CDMA phone type the SIM country is not used, and the result falls back to the
        // locale's country, which is US here.
        telephony.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA)
        assertEquals("US", getCountryCode(app))
        telephony.setPhoneType(TelephonyManager.PHONE_TYPE_GSM)
        telephony.setSimCountryIso("")
        assertEquals("US", getCountryCode(app))
        assertTrue(isUsaCountry(app) && !isEuropeanCountry(app))
    }

    @Test
    fun usaIsOnlyUs() {
        // SA is a substring of USA, so this passes only if isUsaCountry matches US exactly.
        telephony.setSimCountryIso("sa")
        assertFalse(isUsaCountry(app))
    }

    @Test
    fun appLocaleUsesTheStoredCountryWhenBothFlagsAreSet() {
        // updateAppLocale changes the JVM default locale, so the finally block restores it for
        // later tests.
        val default = Locale.getDefault()
        try {
            // Both flags, the fresh location dialog and updated_disclosure, are set, so the stored
            // country DE is applied in the default language.
            preferences.setDisplayFreshLocationDialog(true)
            preferences.sharedPreferences.edit().putBoolean("updated_disclosure", true).commit()
            preferences.setUserCountry("DE")
            updateAppLocale(app)
            assertEquals(Locale(default.language, "DE"), Locale.getDefault())
            assertEquals(Locale.getDefault(), app.resources.configuration.locale)
        } finally {
            Locale.setDefault(default)
        }
    }

    @Test
    fun appLocaleOtherwiseStoresTheDefaultCountry() {
        // Here updated_disclosure stays false, so resolveLocale ignores DE, returns the default
        // locale and overwrites the stored country with the default one.
        preferences.setUserCountry("DE")
        preferences.setDisplayFreshLocationDialog(true)
        assertEquals(Locale.getDefault(), resolveLocale(LocaleHelper.getInstance(), app))
        assertEquals(Locale.getDefault().country, preferences.getUserCountry())
    }

    @Test
    fun onlyAValidatedInternetNetworkIsOnline() {
        setNetworkCapabilities(NET_CAPABILITY_INTERNET, NET_CAPABILITY_VALIDATED)
        assertTrue(isNetworkConnected(app))
        // INTERNET without VALIDATED does not count as online, and neither does a null context.
        setNetworkCapabilities(NET_CAPABILITY_INTERNET)
        assertFalse(isNetworkConnected(app))
        assertFalse(isNetworkConnected(null))
    }

    @Test
    fun appVersionChangeIsSeenAfterTheFirstRun() {
        // The first run stores the version and returns 0, and the same version again gives -1. A
        // stored 99 differs from the app's version, so the next call returns 1 and stores the
        // current version, after which -1 comes back.
        assertEquals(0, checkAppVersionChanged(app))
        assertEquals(-1, checkAppVersionChanged(app))
        preferences.sharedPreferences.edit().putInt("appVersion", 99).commit()
        assertEquals(1, checkAppVersionChanged(app))
        assertEquals(-1, checkAppVersionChanged(app))
    }

    @Test
    fun serverUrlFollowsTheEnvironment() {
        // Each environment maps to a host suffix on the base name, for example "dev" turns "x"
        // into "x-dev". Unknown, empty and production values all give the bare host.
        val hosts = mapOf("UAT" to "x-uat", "dev" to "x-dev", "qat" to "x-qat", "eu" to "x-eu",
                "staging" to "x-staging", "production" to "x", "" to "x", "other" to "x")
        for ((environment, host) in hosts) {
            preferences.sharedPreferences.edit().putString("environment_mode", environment).commit()
            assertEquals("$host.fleet-tracking.example", buildServerUrl(app, "x"))
        }
    }

    @Test
    fun bitmapsRoundTripThroughBase64() {
        val bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888)
        bitmap.setPixel(0, 0, Color.RED)
        bitmap.setPixel(1, 0, Color.BLUE)
        // Red and blue come back exactly, so the encoding keeps these pixels; text that is not
        // Base64 yields null instead of throwing.
        val decoded = decodeBase64Bitmap(bitmapToBase64(bitmap))!!
        assertEquals(listOf(Color.RED, Color.BLUE), listOf(decoded.getPixel(0, 0), decoded.getPixel(1, 0)))
        assertNull(decodeBase64Bitmap("not base64!"))
    }

    @Test
    fun debugLogGetsOneDatedLineEachCall() {
        // The directory is made and the file is deleted first, so the line count starts at zero.
        // Each call then appends one line of date, time, level and message, joined by -->>.
        val logFile = File("/sdcard/carrierLink-log.txt")
        logFile.parentFile!!.mkdirs()
        logFile.delete()
        try {
            appendDebugLogToFile("INFO", "first")
            appendDebugLogToFile("ERROR", "second")
            val lines = logFile.readLines()
            assertEquals(2, lines.size)
            assertTrue(lines[0].matches(Regex("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d-->> INFO-->> first")))
            assertTrue(lines[1].endsWith("-->> ERROR-->> second"))
        } finally {
            logFile.delete()
        }
    }

    @Test
    fun utcTimeIsTheCurrentTimeInWholeSeconds() {
        val before = System.currentTimeMillis()
        val now = currentUtcTimeMillis()
        // The result is truncated to whole seconds, so it may be up to 999 ms before the start
        // time; the lower bound allows for that.
        assertEquals(0, now % 1000)
        assertTrue(now in before - 1000..System.currentTimeMillis())
    }
}
