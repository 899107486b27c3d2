/*
 * Provides standalone helpers for an Android app. The first group covers argument, state, index
 * and thread checks, reflection on generic types, hashing, and null-tolerant equality. The second
 * group covers notifications, locale and country lookup, network status, logout, server host
 * building and device-clock skew logging. The index checks build their messages through
 * badPositionMessage or formatSizeMessage, which fill %s placeholders with lenientToString or
 * lenientFormat. Many routines share the AppPreferences store: logout clears it and writes back
 * chosen keys, resolveLocale and checkAppVersionChanged each write one key, and
 * syncDeviceTimeStamp keeps its last-log time there. showNotification posts to the channel id that
 * createNotificationChannel registers on Android O and later, so that channel should exist before
 * posting.
 */
package unnamed

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.annotation.RecentlyNonNull

import com.google.errorprone.annotations.CanIgnoreReturnValue
import com.google.gson.Gson
import com.moe.pushlibrary.MoEHelper
import com.squareup.moshi.internal.Util

import java.io.BufferedWriter
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.io.Serializable
import java.lang.reflect.GenericArrayType
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable
import java.lang.reflect.WildcardType
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Date
import java.util.Locale
import java.util.NoSuchElementException
import java.util.TimeZone
import java.util.logging.Level
import java.util.logging.Logger

import javax.annotation.Nullable

import mobile.fourkites.com.carrierLink.CarrierLinkApp
import mobile.fourkites.com.carrierLink.MainActivity
import mobile.fourkites.com.carrierLink.R
import mobile.fourkites.com.carrierLink.common.Constants
import mobile.fourkites.com.carrierLink.location.service.LocationService
import mobile.fourkites.com.carrierLink.screens.HomeScreenActivity

import org.checkerframework.checker.nullness.compatqual.NullableDecl
import org.checkerframework.checker.nullness.qual.EnsuresNonNull
import org.checkerframework.dataflow.qual.Pure
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Throws IllegalStateException without a message when expression is false; otherwise it returns
 * with no effect.
 */
@Pure
fun checkStateBare(expression: Boolean) {
    if (!expression) {
        throw IllegalStateException()
    }
}

/**
 * A null errorMessage still yields a message, because Kotlin's toString on a null reference gives
 * the text "null".
 */
fun checkStateNullable(expression: Boolean, @NullableDecl errorMessage: Any?) {
    if (!expression) {
        throw IllegalStateException(errorMessage.toString())
    }
}

/**
 * The message is built only on failure, so an expensive toString on errorMessage costs nothing
 * when the check passes.
 */
@Pure
fun checkStateWithMessage(expression: Boolean, errorMessage: Any?) {
    if (!expression) {
        throw IllegalStateException(errorMessage.toString())
    }
}

/**
 * Same behaviour as checkStateBare.
 */
fun checkStateNoMessage(expression: Boolean) {
    if (!expression) {
        throw IllegalStateException()
    }
}

/**
 * Ensures that a given boolean statement is true.
 *
 *
 * This method is for performing checks on the state of an object. If the check fails, an [
 * IllegalStateException] is thrown.
 *
 * @param expression the boolean to evaluate
 * @param errorMessage the exception message to use if the check fails. will be converted to a
 * [String] using [String.valueOf].
 */
fun checkStateRecent(expression: Boolean, @RecentlyNonNull errorMessage: Any?) {
    if (!expression) {
        throw IllegalStateException(errorMessage.toString())
    }
}

/**
 * Returns reference itself when it is non-null, so the check can wrap an expression inline, e.g.
 * val x = checkStateNotNull(map[k]); null throws IllegalStateException without a message.
 */
@EnsuresNonNull("#1")
@Pure
fun <T: Any> checkStateNotNull(reference: T?): T {
    return reference ?: throw IllegalStateException()
}

@EnsuresNonNull("#1")
@Pure
fun <T: Any> checkStateNotNullWithMessage(reference: T?, errorMessage: Any?): T {
    return reference ?: throw IllegalStateException(errorMessage.toString())
}

/**
 * Ensures that an object reference passed as a parameter to the calling method is not null.
 *
 * @param reference an object reference
 * @return the non-null reference that was validated
 */
@EnsuresNonNull("#1")
fun <T: Any> checkNotNullReference(reference: T?): T {
    // Unlike checkStateNotNull, null here raises NullPointerException with the fixed message "null
    // reference".
    return reference ?: throw NullPointerException("null reference")
}

/**
 * Returns the element type of the collection type [type] whose raw type is [rawType].
 *
 * @throws IllegalArgumentException if [rawType] is not a collection class.
 */
fun getCollectionElementType(type: Type, rawType: Class<*>): Type {
    var type = getSupertypeArgument(type, rawType, Collection::class.java)
    // A wildcard such as ? extends String is narrowed to its first upper bound, String.
    if (type is WildcardType) {
        type = type.upperBounds[0]
    }
    // For a resolved List<String> the first type argument, String, is returned; a raw collection
    // resolves to a plain Class and falls through to Any, that is Object.
    if (type is ParameterizedType) {
        return type.actualTypeArguments[0]
    }
    return Any::class.java
}

/**
 * Finds how supertype is parameterized as seen from context. Moshi's Util first looks up the
 * generic form of supertype along contextRawType's hierarchy, then resolves it against context so
 * type variables take context's actual arguments.
 */
fun getSupertypeArgument(
        context: Type,
        contextRawType: Class<*>, supertype: Class<*>): Type {

    // supertype must be a supertype of contextRawType. Otherwise IllegalArgumentException is thrown
    // without a message.
    if (!supertype.isAssignableFrom(contextRawType)) {
        throw IllegalArgumentException()
    }

    val mapping = Util.getGenericSupertype(context, contextRawType, supertype)
    return Util.resolve(context, contextRawType, mapping)
}

/**
 * Logs the difference between the device time and [utcMillis] when it is at least a minute.
 * The difference is logged the first time it is seen and afterwards at most once every 24 hours.
 * The log is sent right away when the device is online, otherwise it is stored as a sync log.
 *
 * @param context Context Object
 */
fun syncDeviceTimeStamp(context: Context, date: Date, utcMillis: Long) {
    val currentTimeMillis = date.time

    // Positive when utcMillis is ahead of the device clock and negative when the device runs fast;
    // a device at 10:00:00 with utcMillis at 10:02:00 gives 120,000.
    val difference = utcMillis - currentTimeMillis

    var shouldLog = false

    val preferences = AppPreferences.getInstance(context)
    // Zero means no skew log was ever written, which lets the first call through at once.
    val previousDTNSTimeStamp = preferences.sharedPreferences.getLong("dtns_interval", 0)

    // The stored time is that of the last log, which must be more than 86,400,000 ms (24 hours)
    // old before logging resumes.
    if (previousDTNSTimeStamp > 0) {
        val oneDayInMillis: Long = 86400000
        val timeStampDifference = currentTimeMillis - previousDTNSTimeStamp
        // With the last log at T, a call at T + 90,000,000 logs again, while one at T + 3,600,000
        // does not; both times come from the device clock in date.
        if (timeStampDifference > oneDayInMillis) {
            shouldLog = true
        }
    } else {
        shouldLog = true
    }

    if (shouldLog) {
        // Only a skew of at least 60,000 ms (one minute) in either direction is logged. A
        // difference of -90,000 is logged, and one of 30,000 is not.
        if (difference >= 60000 || difference <= -60000) {
            // The time is stored only when a log is actually produced, so a small skew does not
            // start the 24-hour wait and a later, larger skew can still be logged.
            val editor = preferences.sharedPreferences.edit()
            editor.putLong("dtns_interval", currentTimeMillis)
            editor.apply()

            val bundle = Bundle()

            // Log difference in device time and real one
            val simpleDateFormatFull = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
            // The value sent under deviceTimeStamp is the device time in date, formatted in UTC.
            simpleDateFormatFull.timeZone = TimeZone.getTimeZone("UTC")
            val formattedDeviceTime = simpleDateFormatFull.format(date)
            bundle.putString("deviceTimeStamp", formattedDeviceTime)
            // Daylight saving is judged for the same instant in the device's default time zone,
            // not in UTC.
            bundle.putBoolean("isDaylightSaving", TimeZone.getDefault().inDaylightTime(date))

            // With no stored user the URL is the empty string.
            val url = if (preferences.getUser() != null) {
                val userId = preferences.getUser()!!.getId()
                // The https scheme passed as the domain name stays at the front of the host from
                // buildServerUrl, and the path from UrlBuilder is appended after it.
                buildServerUrl(context, "https://driver-service") +
                        UrlBuilder.buildPath("/api/v1/users/" + userId + "/behaviours", context)
            } else {
                ""
            }
            // This timestamp comes from DateTimeUtils in BehaviourLogger's format and is separate
            // from the device time sent as deviceTimeStamp.
            val timestamp = DateTimeUtils.formatCurrentTime(BehaviourLogger.dateFormat)

            // Send the log to the server when online, otherwise keep it for a later sync
            if (isNetworkConnected(context)) {
                val logs = JSONArray()
                val log = JSONObject()
                // Both branches read the values back from the bundle, so a missing key would fall
                // back to "" and false.
                val deviceTimeStamp = bundle.getString("deviceTimeStamp", "")
                val isDaylightSaving = bundle.getBoolean("isDaylightSaving", false)
                try {
                    log.put("ecode", "DTNS")
                    log.put("timestamp", timestamp)
                    log.put("deviceTimeStamp", deviceTimeStamp)
                    log.put("isDaylightSaving", isDaylightSaving)
                    logs.put(log)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                val requestBody = BehaviourLogger.buildRequestBody(context, logs)
                BehaviourLogger.LogTask(context).execute(url, requestBody.toString(), "APP_BEHAVIOUR_LOG")
            } else {
                val syncLogHandler = SyncLogTableHandler.getInstance(context)
                val deviceTimeStamp = bundle.getString("deviceTimeStamp", "")
                val isDaylightSaving = bundle.getBoolean("isDaylightSaving", false)
                // The handler's shared database field is reassigned from openDatabase, and the
                // insert below goes through that field.
                SyncLogTableHandler.database = syncLogHandler.openDatabase()
                val values = ContentValues()
                values.put("code", "DTNS")
                values.put("timestamp", timestamp)
                values.put("sync_log", 0)
                values.put("device_time_stamp", deviceTimeStamp)
                values.put("is_daylight_saving", isDaylightSaving)
                SyncLogTableHandler.database.insert("sync_logs", null, values)
            }
        }
    }
}

fun createNotificationChannel(application: Application) {
    // Below Android O nothing is done. Creating a channel whose id already exists is accepted by
    // NotificationManager, so repeated calls do not fail.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

        // Create the NotificationChannel
        val name = "CarrierLink"
        val channelId = "FKM"
        // Low importance shows notifications on this channel without sound.
        val importance = NotificationManager.IMPORTANCE_LOW
        // name is the label users see. showNotification posts to the same channel id, so the two
        // must stay in sync.
        val mChannel = NotificationChannel(channelId, name, importance)
        mChannel.enableLights(true)
        mChannel.lightColor = Color.RED
        mChannel.enableVibration(false)

        // Register the channel with the system. You can't change the importance
        // or other notification behaviors after this.
        val notificationManager = application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(mChannel)
    }
}

/**
 * Determines whether two possibly null objects are equal.
 *
 * @param a first object to compare
 * @param b second object to compare
 * @return `true` if `a` and `b` are both null or
 * equal objects, `false` if only one is null
 * or if `a` and `b` are not equal
 */
fun equalsNullSafeA(@NullableDecl a: Any?, @NullableDecl b: Any?): Boolean {
    // The identity test covers both-null and same-instance cases, and a != null guards the equals
    // call; (null, "x") is false, and ("x", null) reaches equals, which returns false.
    return a === b || a != null && a == b
}

/**
 * Determines whether two possibly null objects are equal.
 *
 * @param a first object to compare
 * @param b second object to compare
 * @return `true` if `a` and `b` are both null or
 * equal objects, `false` if only one is null
 * or if `a` and `b` are not equal
 */
fun equalsNullSafeB(@NullableDecl a: Any?, @NullableDecl b: Any?): Boolean {
    // Same logic as equalsNullSafeA.
    return a === b || a != null && a == b
}

/**
 * Returns the first element of [iterable], or [defaultValue] if it is empty.
 */
@Suppress("UNCHECKED_CAST")
@NullableDecl
fun <T> nextOrDefault(iterable: Iterable<T>, @NullableDecl defaultValue: T?): T? {
    // The cast checks the class at runtime, so an Iterable that is not an ImmutableItems throws
    // ClassCastException; the element type is not checked.
    val items = iterable as ImmutableItems<T>
    val iterator = ImmutableItemsIterator(items)
    // An empty collection returns defaultValue, which may itself be null.
    return if (iterator.hasNext()) iterator.next() else defaultValue
}

// Compares two types structurally.
fun typesEqual(@Nullable type: Type?, @Nullable other: Type?): Boolean {
    // The same instance, or two nulls, compare equal at once.
    if (type === other) {
        return true
    }
    if (type is Class<*>) {
        // A Class matches a GenericArrayType when their component types match. A non-array Class
        // has a null component type, which then compares unequal.
        if (other is GenericArrayType) {
            return typesEqual(type.componentType, other.genericComponentType)
        }
        return type == other
    }
    if (type is ParameterizedType) {
        if (other !is ParameterizedType) {
            return false
        }
        // Arguments are read from Moshi's ParameterizedTypeImpl field when the type is one,
        // otherwise from actualTypeArguments.
        val arguments = if (type is Util.ParameterizedTypeImpl) type.typeArguments else type.actualTypeArguments
        val otherArguments = if (other is Util.ParameterizedTypeImpl) other.typeArguments else other.actualTypeArguments
        // Owner types are compared recursively through this function. Type arguments are compared
        // with Arrays.equals, so they rely on each Type's own equals.
        return typesEqual(type.ownerType, other.ownerType) && type.rawType == other.rawType
                && Arrays.equals(arguments, otherArguments)
    }
    if (type is GenericArrayType) {
        if (other is Class<*>) {
            return typesEqual(other.componentType, type.genericComponentType)
        }
        if (other !is GenericArrayType) {
            return false
        }
        return typesEqual(type.genericComponentType, other.genericComponentType)
    }
    if (type is WildcardType) {
        if (other !is WildcardType) {
            return false
        }
        // Bounds are also compared with Arrays.equals, element by element and in order.
        return Arrays.equals(type.upperBounds, other.upperBounds)
                && Arrays.equals(type.lowerBounds, other.lowerBounds)
    }
    if (type is TypeVariable<*>) {
        if (other !is TypeVariable<*>) {
            return false
        }
        // Type variables match only when declared by the same generic declaration and named alike,
        // so T on two different classes differs.
        return type.genericDeclaration === other.genericDeclaration && type.name == other.name
    }
    return false
}

/**
 * Returns the first non-null of its arguments, or else throws [NullPointerException] if both
 * [a] and [b] are null.
 */
fun <T : Any> firstNonNull(@NullableDecl a: T?, @NullableDecl b: T?): T {
    return when {
        // When both are non-null, a is returned.
        a != null -> a
        b != null -> b
        else -> throw NullPointerException("Both parameters are null")
    }
}

fun cancelAllNotifications(context: Context) {
    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE)
            as NotificationManager
    notificationManager.cancelAll()
}

/**
 * The or call evaluates collection.add for every element even after changed is true. The result is
 * true if any add reported a change; adding [1, 1] to an empty set gives true and one element.
 */
@CanIgnoreReturnValue
fun <T> addAllFromIterator(collection: MutableCollection<T>, iterator: Iterator<T>): Boolean {
    var changed = false
    while (iterator.hasNext()) {
        changed = changed or collection.add(iterator.next())
    }
    return changed
}

/**
 * Returns the whole countryCodes.json asset decoded as UTF-8, or null when opening or reading it
 * throws IOException.
 */
fun readCountryCodesJson(context: Context): String? {

    val json: String?
    try {
        val inputStream = context.assets.open("countryCodes.json")
        val size = inputStream.available()
        val buffer = ByteArray(size)
        inputStream.read(buffer)
        inputStream.close()
        json = String(buffer, charset("UTF-8"))
    } catch (ex: IOException) {
        ex.printStackTrace()
        return null
    }

    return json
}

/**
 * Cancels the notification posted under notificationID, such as one from showNotification with the
 * same id; an id with nothing posted changes nothing.
 */
fun cancelNotification(context: Context, notificationID: Int) {
    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE)
            as NotificationManager
    notificationManager.cancel(notificationID)
}

// Uses the stored country when it applies, otherwise stores the country of the default locale.
fun resolveLocale(localeHelper: LocaleHelper, context: Context): Locale {
    val preferences = AppPreferences.getInstance(context)
    val locale: Locale
    // The stored country is used only when both flags are set; if either is false, the default
    // locale is returned.
    if (preferences.shouldDisplayFreshLocationDialog() && preferences.isUpdatedDisclosureShown()) {
        locale = localeHelper.getLocale(preferences.getUserCountry())
    } else {
        locale = Locale.getDefault()
        val country = locale.country
        preferences.sharedPreferences.edit().putString("user_country", country).apply()
    }
    return locale
}

/**
 * resolveLocale runs before Locale.setDefault because its fallback reads Locale.getDefault(),
 * which must still hold the previous default at that point.
 */
fun updateAppLocale(context: Context) {
    val localeHelper = LocaleHelper.getInstance()
    val config = context.resources.configuration
    val locale = resolveLocale(localeHelper, context)
    Locale.setDefault(locale)
    // config is the Configuration object of these resources, changed in place and then passed back
    // through updateConfiguration so the resources pick up the new locale.
    config.locale = locale
    context.resources.updateConfiguration(config, context.resources.displayMetrics)
}

/**
 * Throws IllegalArgumentException without a message when expression is false.
 */
@Pure
fun checkArgumentBare(expression: Boolean) {
    if (!expression) {
        throw IllegalArgumentException()
    }
}

/**
 * Same behaviour as checkArgumentBare.
 */
fun checkArgumentNoMessage(expression: Boolean) {
    if (!expression) {
        throw IllegalArgumentException()
    }
}

/**
 * A null errorMessage produces the message "null".
 */
fun checkArgumentNullable(expression: Boolean, @NullableDecl errorMessage: Any?) {
    if (!expression) {
        throw IllegalArgumentException(errorMessage.toString())
    }
}

/**
 * Same as checkArgumentNullable; errorMessage is converted only when the check fails.
 */
@Pure
fun checkArgumentWithMessage(expression: Boolean, errorMessage: Any?) {
    if (!expression) {
        throw IllegalArgumentException(errorMessage.toString())
    }
}

fun checkPositionIndexes(start: Int, end: Int, size: Int) {
    // This is valid only when 0 ≤ start ≤ end ≤ size. (2, 5, 5) passes, and (3, 2, 5) fails.
    if (start < 0 || end < start || end > size) {
        // badPositionMessages reports the first bound found out of range.
        throw IndexOutOfBoundsException(badPositionMessages(start, end, size))
    }
}

fun badPositionMessages(start: Int, end: Int, size: Int): String {
    // start is judged first, so (-1, 9, 5) names the start index even though end is also too
    // large. Only when both lie within 0..size is the order reported; (3, 2, 5) gives "end index
    // (2) must not be less than start index (3)".
    return if (start < 0 || start > size) {
        badPositionMessage(start, size, "start index")
    } else if (end < 0 || end > size) {
        badPositionMessage(end, size, "end index")
    } else {
        lenientToString("end index (%s) must not be less than start index (%s)", end, start)
    }
}

/**
 * Same rule and same messages as checkPositionIndexes, built through lenientFormat and
 * formatSizeMessage instead of lenientToString and badPositionMessage.
 */
fun checkPositionIndexRange(start: Int, end: Int, size: Int) {
    if (start < 0 || end < start || end > size) {
        throw IndexOutOfBoundsException(
            if (start >= 0 && start <= size) {
                if (end >= 0 && end <= size) {
                    lenientFormat("end index (%s) must not be less than start index (%s)", end, start)
                } else {
                    formatSizeMessage(end, size, "end index")
                }
            } else {
                formatSizeMessage(start, size, "start index")
            })
    }
}

/**
 * Uses String.format, so the template takes format specifiers such as %s or %d. A specifier with
 * no matching argument makes String.format throw its own exception.
 */
fun checkArgumentFormatted(expression: Boolean, @RecentlyNonNull errorMessageTemplate: String, @RecentlyNonNull vararg errorMessageArgs: Any?) {
    if (!expression) {
        throw IllegalArgumentException(String.format(errorMessageTemplate, *errorMessageArgs))
    }
}

/**
 * Same behaviour as checkArgumentBare.
 */
fun checkArgument(expression: Boolean) {
    if (!expression) {
        throw IllegalArgumentException()
    }
}

/**
 * A null errorMessage produces the message "null".
 */
fun checkArgumentRecent(expression: Boolean, @RecentlyNonNull errorMessage: Any?) {
    if (!expression) {
        throw IllegalArgumentException(errorMessage.toString())
    }
}

@EnsuresNonNull("#1")
fun <T> checkArgumentNotNull(@RecentlyNonNull reference: T?, @RecentlyNonNull errorMessage: Any?): T {
    // A null value throws NullPointerException, not IllegalArgumentException. The message is
    // errorMessage's text.
    return reference ?: throw NullPointerException(errorMessage.toString())
}

@EnsuresNonNull("#1")
@RecentlyNonNull
fun checkNotEmptyWithMessage(s: String?, @RecentlyNonNull errorMessage: Any?): String {
    // TextUtils.isEmpty is true for null and "", so a blank " " passes and is returned unchanged;
    // the !! below cannot fail after this check.
    if (TextUtils.isEmpty(s)) {
        throw IllegalArgumentException(errorMessage.toString())
    }
    return s!!
}

@EnsuresNonNull("#1")
@RecentlyNonNull
fun checkNotEmpty(s: String?): String {
    // Same check as checkNotEmptyWithMessage with a fixed message.
    if (TextUtils.isEmpty(s)) {
        throw IllegalArgumentException("Given String is empty or null")
    }
    return s!!
}

fun checkHandlerThread(@RecentlyNonNull handler: Handler) {
    // The caller's Looper is compared with the handler's by identity. A thread with no Looper
    // always fails, and its name shows as "null current looper".
    val looper = Looper.myLooper()
    if (looper !== handler.looper) {
        val name = if (looper != null) {
            looper.thread.name
        } else {
            "null current looper"
        }
        val handlerThreadName = handler.looper.thread.name
        throw IllegalStateException("Must be called on " + handlerThreadName + " thread, but got " + name + ".")
    }
}

fun checkHandlerThreadWithMessage(@RecentlyNonNull handler: Handler, @RecentlyNonNull message: String) {
    // Same identity test, using the caller's own message and no thread names.
    if (Looper.myLooper() !== handler.looper) {
        throw IllegalStateException(message)
    }
}

fun checkMainThread(@RecentlyNonNull message: String) {
    // Passes only on the main thread; a background thread, with or without a Looper, throws.
    if (Looper.getMainLooper() !== Looper.myLooper()) {
        throw IllegalStateException(message)
    }
}

fun checkNotMainThread(@RecentlyNonNull message: String) {
    // The reverse test: throws only when called on the main thread.
    if (Looper.getMainLooper() === Looper.myLooper()) {
        throw IllegalStateException(message)
    }
}

/**
 * Formats the current time to whole seconds and parses it back, so milliseconds are dropped; a
 * time ending in ...,123 ms comes back ending in ...,000.
 */
fun currentUtcTimeMillis(): Long {
    val timeStamp: Long = System.currentTimeMillis()
    val currentDateTime = Date(timeStamp)
    val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
    format.timeZone = TimeZone.getTimeZone("UTC")
    val stringDate = format.format(currentDateTime)
    var date: Date? = null
    try {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
        simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
        date = simpleDateFormat.parse(stringDate)
    } catch (e: ParseException) {
    }
    // A parse failure leaves date null, and the function then returns 0.
    return date?.time ?: 0
}

fun countryCodeToFlagEmoji(isoCountryCode: String): String {
    // Each of the first two characters is moved by the same offset from 0x41 to 0x1F1E6, so "US"
    // maps 'U' (0x55) to 0x1F1FA and 'S' (0x53) to 0x1F1F8. Later characters are ignored, a string
    // shorter than two characters throws, and lowercase letters give code points 32 higher.
    val firstLetter = Character.codePointAt(isoCountryCode, 0) - 0x41 + 0x1F1E6
    val secondLetter = Character.codePointAt(isoCountryCode, 1) - 0x41 + 0x1F1E6

    // Both code points lie above 0xFFFF, so toChars returns a surrogate pair and the result is
    // four UTF-16 chars long.
    return String(Character.toChars(firstLetter)) + String(Character.toChars(secondLetter))
}

fun toJsonString(obj: Any?): String {
    // A new Gson with default settings is made per call; a null obj serializes to the text "null".
    return Gson().toJson(obj)
}

fun getRawType(type: Type?): Class<*> {
    if (type is Class<*>) {
        return type
    }
    if (type is ParameterizedType) {
        // A ParameterizedType such as Map<String, Int> gives its raw class, Map.
        return type.rawType as Class<*>
    }
    if (type is GenericArrayType) {
        // A generic array such as List<String>[] becomes the class of a zero-length List[] made by
        // reflection.
        return java.lang.reflect.Array.newInstance(getRawType(type.genericComponentType), 0).javaClass
    }
    // Type variables map to Object, whatever their bounds.
    if (type is TypeVariable<*>) {
        return Any::class.java
    }
    if (type !is WildcardType) {
        // Anything else, including null, throws; the message names the Type's class, or "null".
        val className = if (type == null) "null" else type.javaClass.name
        throw IllegalArgumentException("Expected a Class, ParameterizedType, or GenericArrayType, but <" + type
                + "> is of type " + className)
    }
    // A wildcard uses its first upper bound, so ? extends Number gives Number and ? super Integer
    // gives Object.
    return getRawType(type.upperBounds[0])
}

@Pure
fun checkPositionIndex(index: Int, start: Int, end: Int): Int {
    // This is a half-open range, start ≤ index < end, with no message. For example, (5, 0, 5)
    // throws.
    if (index < start || index >= end) {
        throw IndexOutOfBoundsException()
    }
    return index
}

@CanIgnoreReturnValue
fun checkPositionIndexInSize(index: Int, size: Int): Int {
    // index may equal size, since positions lie between elements; with size 5, index 5 passes and
    // 6 throws.
    if (index < 0 || index > size) {
        throw IndexOutOfBoundsException(formatSizeMessage(index, size, "index"))
    }
    return index
}

/**
 * Same range as checkPositionIndexInSize; only the message builder differs, badPositionMessage
 * instead of formatSizeMessage.
 */
fun checkPositionIndexUpTo(index: Int, size: Int): Int {
    if (index < 0 || index > size) {
        throw IndexOutOfBoundsException(badPositionMessage(index, size, "index"))
    }
    return index
}

fun checkElementIndexCompat(index: Int, size: Int): Int {
    // An element index must satisfy 0 ≤ index < size. With size 3, index 3 fails.
    if (index < 0 || index >= size) {
        val message: String
        // A negative index is reported before size is checked, so (-1, -2) throws
        // IndexOutOfBoundsException while (0, -2) throws IllegalArgumentException.
        if (index < 0) {
            message = lenientToString("%s (%s) must not be negative", "index", index)
        } else if (size < 0) {
            throw IllegalArgumentException("negative size: $size")
        } else {
            message = lenientToString("%s (%s) must be less than size (%s)", "index", index, size)
        }
        throw IndexOutOfBoundsException(message)
    }
    return index
}

fun smearHash(hashCode: Int): Int {
    // Multiplies, rotates left by 15 bits and multiplies again, all in Int arithmetic that wraps
    // on overflow; zero stays zero.
    val rotateLeft = Integer.rotateLeft(-862048943 * hashCode, 15)
    return rotateLeft * 461845907
}

fun badPositionMessage(index: Int, size: Int, @NullableDecl desc: String?): String {
    // Callers pass an index already known to be out of range. A negative index is reported first,
    // a negative size throws instead of returning text, and otherwise the index is taken to exceed
    // size.
    return when {
        index < 0 -> lenientToString("%s (%s) must not be negative", desc, index)
        size < 0 -> throw IllegalArgumentException("negative size: $size")
        else -> lenientToString("%s (%s) must not be greater than size (%s)", desc, index, size)
    }
}

fun lenientToString(@NullableDecl template: String, @NullableDecl vararg args: Any?): String {
    var i = 0
    val strings = arrayOfNulls<String>(args.size)
    for (index in args.indices) {
        val arg: Any? = args[index]
        strings[index] = if (arg == null) {
            "null"
        } else {
            // An argument whose toString throws is shown as "<ClassName@hash threw
            // ExceptionName>", and the failure is logged at WARNING instead of escaping.
            try {
                arg.toString()
            } catch (e: Exception) {
                val objectToString = arg.javaClass.name + '@' + Integer.toHexString(System.identityHashCode(arg))
                Logger.getLogger("com.google.common.base.Strings").logp(
                        Level.WARNING, "com.google.common.base.Strings", "lenientToString", "Exception during lenientFormat for $objectToString", e)
                "<" + objectToString + " threw " + e.javaClass.name + ">"
            }
        }
    }
    // The capacity allows about 16 chars per argument on top of the template, to limit buffer
    // growth.
    val builder = StringBuilder(template.length + (strings.size * 16))
    var templateStart = 0
    // Placeholders are filled left to right until arguments or placeholders run out, so ("%s %s",
    // 1) gives "1 %s".
    while (i < strings.size) {
        val placeholderStart = template.indexOf("%s", templateStart)
        if (placeholderStart == -1) {
            break
        }
        builder.append(template, templateStart, placeholderStart)
        builder.append(strings[i])
        i++
        templateStart = placeholderStart + 2
    }
    builder.append(template, templateStart, template.length)
    // Leftover arguments are appended in brackets, so ("x %s", 1, 2, 3) gives "x 1 [2, 3]".
    if (i < strings.size) {
        builder.append(" [")
        builder.append(strings[i])
        for (extra in i + 1 until strings.size) {
            builder.append(", ")
            builder.append(strings[extra])
        }
        builder.append(']')
    }
    return builder.toString()
}

@CanIgnoreReturnValue
fun checkElementIndex(index: Int, size: Int): Int {
    // Same rule, check order and message texts as checkElementIndexCompat, with messages built by
    // lenientFormat; the result may be ignored when used only as a check.
    if (index >= 0 && index < size) {
        return index
    }
    val message: String
    if (index >= 0) {
        if (size < 0) {
            throw IllegalArgumentException("negative size: $size")
        }
        message = lenientFormat("%s (%s) must be less than size (%s)", "index", index, size)
    } else {
        message = lenientFormat("%s (%s) must not be negative", "index", index)
    }
    throw IndexOutOfBoundsException(message)
}

fun hashObject(@NullableDecl obj: Any?): Int {
    // A null obj hashes as 0, and smearHash(0) is 0.
    return smearHash(obj?.hashCode() ?: 0)
}

/**
 * Sums element hash codes, so the result does not depend on iteration order; null counts as 0, and
 * the Int sum wraps on overflow.
 */
fun hashSetContents(set: Set<*>): Int {
    var hash = 0
    for (obj in set) {
        hash += obj?.hashCode() ?: 0
    }
    return hash
}

fun <T> wrapSerializable(supplier: ValueSupplier<T>): ValueSupplier<T> {
    // A supplier that is already a Memoizer or SerializableMemoizer is returned as is. Otherwise a
    // Serializable supplier gets SerializableMemoizer and any other gets Memoizer.
    return if (supplier !is Memoizer<*> && supplier !is SerializableMemoizer<*>) {
        if (supplier is Serializable) {
            SerializableMemoizer(supplier)
        } else {
            Memoizer(supplier)
        }
    } else supplier
}

fun <T> getLastElement(iterable: Iterable<T>): T {
    // A List is read by index in one step; an empty List throws NoSuchElementException.
    if (iterable is List<T>) {
        if (!iterable.isEmpty()) {
            return iterable[iterable.size - 1]
        }
        throw NoSuchElementException()
    }
    // Other iterables are walked to the end. An empty one fails on the first next(), which throws
    // NoSuchElementException under the Iterator contract.
    val it: Iterator<T> = iterable.iterator()
    var next: T
    do {
        next = it.next()
    } while (it.hasNext())
    return next
}

fun equalsNullSafe(@NullableDecl a: Any?, @NullableDecl b: Any?): Boolean {
    // Same logic as equalsNullSafeA.
    return a === b || a != null && a == b
}

fun nullToEmpty(@NullableDecl s: String?): String {
    // Only null is replaced; any other string, blank or not, is returned as is.
    return s ?: ""
}

/**
 * Opens the home screen with the given extras, or finishes the activity.
 *
 * @param context         activity
 * @param isNotify        whether the home screen should be opened
 * @param bundle          extras for the home screen, may be null
 */
fun openHomeScreen(context: Activity, isNotify: Boolean, bundle: Bundle?) {

    if (isNotify) {
        val intent = Intent(context, HomeScreenActivity::class.java)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        // If HomeScreenActivity is already in the task, CLEAR_TOP finishes every activity above it
        // before the home screen is delivered.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        context.startActivity(intent)
    } else {
        // When isNotify is false, no screen is opened and bundle is ignored.
        context.finish()
    }
}

/**
 * Logs out the user: stops the location service, clears notifications, pending file syncs,
 * the database tables and the preferences, keeping a few app settings.
 */
fun logout(context: Context) {

    // Checking if the location services are running, if yes then stopping them.
    val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    var serviceRunning = false
    // From Android O on, getRunningServices lists only the caller's own services, which is all
    // this check needs.
    for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
        if (LocationService::class.java.name == service.service.className) {
            serviceRunning = true
            break
        }
    }
    if (serviceRunning) {
        val intent = Intent(context, LocationService::class.java)
        // Stopping is requested by sending the service a command carrying the stopService action,
        // not by stopService, so the service itself must act on that extra.
        intent.putExtra("locationServiceAction", "stopService")
        startLocationService(context, intent)
    }

    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE)
            as NotificationManager
    notificationManager.cancelAll()

    // Queued work tagged files_sync is cancelled so no file upload runs after logout.
    WorkScheduler.getInstance().cancelByTag("files_sync")

    // The logout event is logged before the preferences are cleared, while they still hold the
    // user's data.
    BehaviourLogger.logEvent(context, "LOGOUT")

    // Removing session and other details from preferences to logout the user.
    val preferences = AppPreferences.getInstance(context)
    preferences.sharedPreferences.edit().putBoolean("invalid_session", true).apply()
    preferences.setSession(null)
    // The settings that survive logout are copied into locals now, because clear() below wipes the
    // whole preference file.
    val environmentInPref = preferences.getEnvironment()
    val routesAdv = preferences.sharedPreferences.getInt("routes_adv", 0)
    val helpDisplayed = preferences.sharedPreferences.getBoolean("help_displayed", false)
    val displayFreshLocationDialog = preferences.shouldDisplayFreshLocationDialog()
    val updatedDisclosure = preferences.isUpdatedDisclosureShown()
    val userCountry = preferences.getUserCountry()
    val skipForNow = preferences.sharedPreferences.getString("skipped_update", "")
    val ranBefore = preferences.sharedPreferences.getBoolean("ranBefore", false)
    val isBorderInfoAvailable = preferences.sharedPreferences.getBoolean("isBorderInfoAvailable", false)
    val locationDisclosure = preferences.isLocationDisclosureShown()

    // Deleting the tables from db.
    val db = AppDatabaseHelper.getInstance(context).getWritableDatabase(Constants.DATABASE_PASSWORD)
    // An exception on any delete skips the remaining deletes and the close; it is only printed,
    // and logout continues.
    try {
        db.delete("loads", null, null)
        db.delete("stops", null, null)
        db.delete("loadRequests", null, null)
        db.delete("stopFiles", null, null)
        db.delete("locations", null, null)
        db.delete("dutyStatus", null, null)
        db.delete("postRequests", null, null)
        db.delete("getRequests", null, null)
        db.delete("deviceDetails", null, null)
        db.delete("messages", null, null)
        db.delete("uoms", null, null)
        db.delete("pods", null, null)
        db.delete("return_items", null, null)
        db.delete("return_receipt", null, null)
        db.delete("file_poller", null, null)
        db.delete("self_assign_load_results", null, null)
        db.close()
    } catch (e: Exception) {
        e.printStackTrace()
    }

    AppPreferences.getInstance(context).sharedPreferences.edit().clear().apply()
    try {
        val moEngagePreferences = AppPreferences.getInstance(context)
        // The MoEHelper logout runs only when the preference enabling it is set, and any exception
        // from it is dropped.
        if (moEngagePreferences.isMoEngageEnabled()) {
            val moEngage = MoEHelper.getInstance(context.applicationContext)
            moEngage.logoutUser()
        }
    } catch (ignored: Exception) {
    }

    // Restoring the settings that are kept across logins.
    val freshPreferences = AppPreferences.getInstance(context)
    // The environment is written back only when non-empty, with commit, which writes to disk
    // before returning, unlike the apply calls below.
    if (!environmentInPref.isEmpty()) {
        val editor = freshPreferences.sharedPreferences.edit()
        editor.putString("environment_mode", environmentInPref)
        editor.commit()
    }
    // Each kept value is written back one by one, so these keys hold their pre-logout values in
    // the cleared file.
    freshPreferences.setRoutesAdv(routesAdv)
    freshPreferences.sharedPreferences.edit().putBoolean("help_displayed", helpDisplayed).apply()
    freshPreferences.setDisplayFreshLocationDialog(displayFreshLocationDialog)
    freshPreferences.sharedPreferences.edit().putBoolean("updated_disclosure", updatedDisclosure).apply()
    freshPreferences.setUserCountry(userCountry)
    freshPreferences.sharedPreferences.edit().putString("skipped_update", skipForNow).apply()
    freshPreferences.sharedPreferences.edit().putBoolean("ranBefore", ranBefore).apply()
    freshPreferences.sharedPreferences.edit().putBoolean("isBorderInfoAvailable", isBorderInfoAvailable).apply()
    freshPreferences.sharedPreferences.edit().putBoolean("location_disclosure", locationDisclosure).apply()
}

// Starts the service in the foreground on Android O and later.
fun startLocationService(context: Context?, intent: Intent) {
    // A null context is ignored without any error.
    if (context != null) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent)
        } else {
            context.startService(intent)
        }
    }
}

fun restartLoginScreen(context: Context) {
    try {
        // The app's isLoggedIn flag is cleared before the login screen starts. REORDER_TO_FRONT
        // brings an existing MainActivity to the front instead of creating another, and any
        // exception from the start is dropped.
        CarrierLinkApp.isLoggedIn = false
        val intent = Intent(context, MainActivity::class.java)
        intent.putExtra("DO_LOGIN", true)
        intent.putExtra("fresh_login", false)
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)

        context.startActivity(intent)
    } catch (ignored: Exception) {
    }

}

/**
 * Used to check if  there's an active session or not.
 * @param context context
 */
fun hasActiveSession(context: Context): Boolean {
    val preferences = AppPreferences.getInstance(context)
    val sessionInPref = preferences.getSession()
    // A stored session with a null token counts as no session.
    return sessionInPref != null && sessionInPref.getToken() != null
}

fun isEuropeanCountry(context: Context): Boolean {
    val europeCountryCodes = context.getString(R.string.european_countries)
    // The resource is split on commas and trailing empty entries are dropped, so "DE,FR," gives DE
    // and FR. Entries are not trimmed, so "DE, FR" holds " FR", which never matches.
    val euroCountryCodesToList = europeCountryCodes.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
    val euroCountryList = HashSet(Arrays.asList(*euroCountryCodesToList))
    // Matching is exact and case-sensitive against getCountryCode, whose SIM value is uppercased.
    return euroCountryList.contains(getCountryCode(context))
}

fun formatSizeMessage(index: Int, size:Int, desc: String?) : String {
    // Same checks and message texts as badPositionMessage, built with lenientFormat.
    return when {
        index < 0 -> lenientFormat("%s (%s) must not be negative", desc, index)
        size < 0 -> throw IllegalArgumentException("negative size: $size")

        else -> lenientFormat("%s (%s) must not be greater than size (%s)", desc, index,
            size)
    }
}

fun lenientFormat(template: String?, vararg args: Any?): String {
    // A null template becomes the text "null".
    val template = template.toString()

    val strings = arrayOfNulls<String>(args.size)
    for (index in args.indices) {
        val o = args[index]
        strings[index] = try {
            // A null argument becomes "null" through Kotlin's toString on a null reference.
            o.toString()
        } catch (e: Exception) {
            // Default toString() behavior - see Object.toString()
            val objectToString = (o!!.javaClass.name
                    + '@'
                    + Integer.toHexString(System.identityHashCode(o)))
            Logger.getLogger("com.google.common.base.Strings")
                    .log(Level.WARNING, "Exception during lenientFormat for $objectToString", e)
            ("<$objectToString"
                    + " threw "
                    + e.javaClass.name
                    + ">")
        }
    }

    // start substituting the arguments into the '%s' placeholders
    val builder = StringBuilder(template.length + 16 * strings.size)
    var templateStart = 0
    var i = 0
    // Fills placeholders left to right; with ("%s and %s", "a") the result is "a and %s".
    while (i < strings.size) {
        val placeholderStart = template.indexOf("%s", templateStart)
        if (placeholderStart == -1) {
            break
        }
        builder.append(template, templateStart, placeholderStart)
        builder.append(strings[i++])
        templateStart = placeholderStart + 2
    }
    builder.append(template, templateStart, template.length)

    // if we run out of placeholders, append the extra args in square braces
    if (i < strings.size) {
        builder.append(" [")
        builder.append(strings[i++])
        while (i < strings.size) {
            builder.append(", ")
            builder.append(strings[i++])
        }
        builder.append(']')
    }

    return builder.toString()
}

fun openUrlInBrowser(context: Context?, url: String?) {
    try {
        // With a null context the !! throws, and the generic catch drops it without a message.
        val myAppLinkToOpen = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, myAppLinkToOpen)
        // When no activity can handle the link, nothing happens and no toast is shown.
        if (intent.resolveActivity(context!!.packageManager) != null) {
            context.startActivity(intent)
        }
    } catch (ex: ActivityNotFoundException) {
        // The toast appears only when starting the activity throws ActivityNotFoundException.
        if (context != null) {
            Toast.makeText(context, context.getString(R.string.browser_intent_error_msg), Toast.LENGTH_SHORT).show()
        }
    } catch (e: Exception) {
    }
}

fun showProgressDialog(appContext: Context): ProgressDialog? {
    try {
        val dialog = ProgressDialog(appContext)
        if (dialog.window != null) {
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        // The dialog cannot be dismissed by back press or by touching outside it.
        dialog.setCancelable(false)
        dialog.show()
        // The layout is set after show because the dialog installs its own content while being
        // created during show, which would replace a view set earlier. Any failure returns null.
        dialog.setContentView(R.layout.progress_dialog_view)
        return dialog
    } catch (e: Exception) {
        return null
    }
}

fun dismissDialogSafely(progressDialog: ProgressDialog?) {
    try {
        // Only a showing dialog is cancelled; exceptions from cancel are printed.
        if (progressDialog != null && progressDialog.isShowing) {
            progressDialog.cancel()
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun showNotification(context: Context, title: String, message: String, notificationId: Int) {
    // Nothing is posted while NotificationSettings reports notifications disabled.
    if (NotificationSettings.getInstance(context).isEnabled()) {
        val notificationManager = context
                .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        val notification = NotificationBuilder(context, "FKM")
        notification.baseNotification.icon = R.drawable.ic_action_logo
        notification.setContentTitle(title)
        notification.setContentText(message)
        val intent = Intent(context, HomeScreenActivity::class.java)
        intent.putExtra("notificationSource", title)

        // Build the back stack from the parent activities of the home screen.
        val intents = ArrayList<Intent>()
        val componentName = ComponentName(context, HomeScreenActivity::class.java)
        // size is 0, captured before the loop, so each parent is inserted at the front; with
        // parent P and grandparent R the list becomes [R, P], and the home intent is then
        // appended.
        val size = intents.size
        try {
            var parentIntent = NavigationUtils.getParentActivityIntent(context, componentName)
            while (parentIntent != null) {
                intents.add(size, parentIntent)
                parentIntent = NavigationUtils.getParentActivityIntent(context, parentIntent.component)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e("TaskStackBuilder", "Bad ComponentName while traversing activity parent metadata")
            // A missing parent activity is turned into IllegalArgumentException, which escapes
            // this function.
            throw IllegalArgumentException(e)
        }
        intents.add(intent)
        if (intents.isEmpty()) {
            throw IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent")
        }
        val intentArray = intents.toTypedArray()
        // Only the root intent gets NEW_TASK, CLEAR_TASK and TASK_ON_HOME, so tapping the
        // notification rebuilds a fresh task from the root down to the home screen.
        intentArray[0] = Intent(intentArray[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_TASK_ON_HOME)
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, so its extras, including notificationSource, are replaced by the latest
        // call.
        notification.contentIntent = PendingIntent.getActivities(context, 0, intentArray, PendingIntent.FLAG_UPDATE_CURRENT, null)

        if (notificationManager != null) {
            notificationManager.notify(notificationId, notification.build())
        }
    }
}

fun isNetworkConnected(context: Context?): Boolean {
    // A null context, or a missing ConnectivityManager, gives false.
    if (context == null) return false

    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE)
            as ConnectivityManager?

    connectivityManager?.let {
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.M) {
            val activeNetwork = connectivityManager.activeNetworkInfo
                activeNetwork?.run {
                    // Before Android M the network counts only when connected over Wi-Fi or mobile
                    // data; other transports give false.
                    return isConnected && (type == ConnectivityManager.TYPE_WIFI
                            || type == ConnectivityManager.TYPE_MOBILE)
                }
            return false
        }
        else{
            val activeNetwork = connectivityManager.activeNetwork ?: return false
            val actNw = connectivityManager.getNetworkCapabilities(activeNetwork) ?: return false
            return when {
                // From Android M the network must both offer internet and be validated, so a
                // network behind an unanswered captive portal gives false.
                actNw.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                        actNw.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) -> true
                else -> false
            }
        }
    }
    return false
 }


fun isUsaCountry(context: Context): Boolean {
    return getCountryCode(context) == "US"
}

fun getCountryCode(context: Context): String {

    // get the current sim country iso
    val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

    // The SIM country is uppercased with the English locale so the result is the same under every
    // device language.
    var simCountryIso = telephonyManager.simCountryIso.uppercase(Locale.ENGLISH)

    // if the device type is not CDMA and the sim country iso is not empty, use it
    if (telephonyManager.phoneType != TelephonyManager.PHONE_TYPE_CDMA && !TextUtils.isEmpty(simCountryIso)) {
        return simCountryIso
    }

    // otherwise get the device locale
    val configLocale = Resources.getSystem().configuration.locale
    // get the device iso country
    simCountryIso = configLocale.country

    return simCountryIso
}

fun hideSoftKeyboard(context: Context, view: View) {
    val inputMethodManager = context
            .getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    // Only view's window token is used to find the window whose keyboard is hidden.
    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * Returns 0 on the first run, 1 when the app version changed since the last stored one
 * and -1 otherwise.
 */
fun checkAppVersionChanged(context: Context): Int {
    // With stored 0 and current 12, stores 12 and returns 0. With stored 12 and current 13,
    // returns 1; equal codes return -1.
    val preferences = AppPreferences.getInstance(context)
    var appVersionCode = 0
    try {
        val packageInfo = context.packageManager.getPackageInfo(
            context.packageName, 0)
        // If the lookup fails, appVersionCode stays 0; with stored 0 the result is then -1.
        appVersionCode = packageInfo.versionCode
    } catch (e: PackageManager.NameNotFoundException) {
    }

    val lastCode = preferences.sharedPreferences.getInt("appVersion", 0)

    if (lastCode != appVersionCode) {
        preferences.sharedPreferences.edit().putInt("appVersion", appVersionCode).apply()
        if (lastCode == 0) {
            // Fresh start
            return 0
        }
        return 1
    }
    return -1 //No upgrade
}

fun goToHomeScreen(context: Context) {
    val intent = Intent(context, HomeScreenActivity::class.java)
    // CLEAR_TOP finishes activities above an existing home screen in the task, and
    // REORDER_TO_FRONT is also set on the intent.
    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)

    // context must be an Activity; any other Context starts the screen and then fails the cast
    // with ClassCastException.
    context.startActivity(intent)
    (context as Activity).finish()
}

/**
 * Builds the server host for [domainName] from the active environment and the base domain.
 * @param context
 * Environments with their own suffix are: staging, eu, dev, qat and uat; production and
 * any other value use the base domain only.
 */
fun buildServerUrl(context: Context, domainName: String): String {
    val preferences = AppPreferences.getInstance(context)
    val activeEnv: String = preferences.getEnvironment().lowercase(Locale.getDefault())
    val finalDomain = when (activeEnv) {
        "uat" -> domainName + "-uat" + ".fleet-tracking.example"
        "dev" -> domainName + "-dev" + ".fleet-tracking.example"
        "qat" -> domainName + "-qat" + ".fleet-tracking.example"
        "eu" -> domainName + "-eu" + ".fleet-tracking.example"
        "production" -> "$domainName.fleet-tracking.example"
        "staging" -> domainName + "-staging" + ".fleet-tracking.example"
        else -> "$domainName.fleet-tracking.example"
    }
    return finalDomain
}

// Convert Bitmap into Base64 string
fun bitmapToBase64(bitmap: Bitmap): String {
    val baos = ByteArrayOutputStream()
    // PNG is lossless, so the quality value 100 has no effect.
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
    val imageBytes = baos.toByteArray()
    // Base64.DEFAULT inserts line breaks into long output, so consumers must accept them;
    // decodeBase64Bitmap decodes with the same flag.
    return Base64.encodeToString(imageBytes, Base64.DEFAULT)
}

/**
 * Returns null when the text is not valid Base64 or when the bytes do not decode to an image.
 */
fun decodeBase64Bitmap(base64Image: String): Bitmap? {
    return try {
        val imageBytes = Base64.decode(base64Image, Base64.DEFAULT)
        BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
    } catch (e: Exception){
        null
    }

}

fun appendDebugLogToFile(logType: String,logMessage: String) {
    try {
        // Uses a fixed path on external storage; any failure to create or write the file is
        // dropped.
        val logFile = File("/sdcard/carrierLink-log.txt")
        if (!logFile.exists()) {
            try {
                logFile.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        val currentDateTime = SimpleDateFormat(
            "dd-MM-yyyy HH:mm:ss",
            Locale.getDefault()
        )
            .format(Date())
        // Opened in append mode, each call adds one line such as "dd-MM-yyyy HH:mm:ss-->> type-->>
        // message".
        val bufferedWriter = BufferedWriter(FileWriter(logFile, true))
        bufferedWriter.append(currentDateTime).append("-->> ").append(logType)
            .append("-->> ").append(logMessage)
        bufferedWriter.newLine()
        bufferedWriter.close()
    } catch (ignored: Exception) {
    }

}
