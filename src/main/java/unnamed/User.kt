/*
 * Carries the id that BehaviourLogger puts into the behaviours path.
 */
package unnamed

// The logged-in user, stored by AppPreferences.
class User(private val id: Long = 0) {
    fun getId() = id
}
