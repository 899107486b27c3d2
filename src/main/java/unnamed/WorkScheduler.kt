/*
 * Keeps one process-wide map from tag to futures. cancelByTag removes a tag's list atomically and
 * then cancels each future with interruption, so a second call for the same tag finds nothing.
 */
package unnamed

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Future

/**
 * The app's scheduler of tagged background work.
 */
class WorkScheduler private constructor() {

    // The work queued under each tag.
    internal val queued = ConcurrentHashMap<String, MutableList<Future<*>>>()

    // Cancels whatever is queued under tag.
    fun cancelByTag(tag: String) {
        queued.remove(tag)?.forEach { it.cancel(true) }
    }

    companion object {
        private val instance = WorkScheduler()

        fun getInstance() = instance
    }
}
