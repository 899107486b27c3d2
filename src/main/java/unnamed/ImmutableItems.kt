/*
 * Keeps the vararg items as a list and hands out read-only iterators that delegate to that list.
 */
package unnamed

/**
 * An immutable Iterable of the given items.
 */
class ImmutableItems<T>(vararg items: T) : Iterable<T> {

    internal val items: List<T> = items.toList()

    override fun iterator(): Iterator<T> = ImmutableItemsIterator(this)
}

class ImmutableItemsIterator<T>(items: ImmutableItems<T>) : Iterator<T> by items.items.iterator()
