/*
 * BehaviourLogger passes the behaviours path through here before appending it to the host.
 */
package unnamed

import android.content.Context

object UrlBuilder {
    // Builds the path part of a server URL. There is nothing to add, so the path stays as given.
    fun buildPath(path: String, context: Context): String = path
}
