/*
 * Declares a one-method supplier and two caching wrappers; because lazy's default mode is
 * synchronized, concurrent first calls still run the delegate only once.
 */
package unnamed

import java.io.Serializable

fun interface ValueSupplier<T> {
    fun get(): T
}

// Calls the delegate once, on the first get(), and returns that value from then on.
class Memoizer<T>(delegate: ValueSupplier<T>) : ValueSupplier<T> {
    private val value by lazy { delegate.get() }

    override fun get() = value
}

// A Memoizer that is also Serializable.
class SerializableMemoizer<T>(delegate: ValueSupplier<T>) : ValueSupplier<T>, Serializable {
    private val value by lazy { delegate.get() }

    override fun get() = value
}
