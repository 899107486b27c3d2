/*
 * Wraps a nullable token; Gson fills the private field when the session is read.
 */
package unnamed

// The user's session, stored by AppPreferences.
class Session(private val token: String? = null) {
    fun getToken() = token
}
