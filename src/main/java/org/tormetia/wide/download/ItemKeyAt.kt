package org.tormetia.wide.download

/**
 * Returns the key of the item at a given index of [items] for the lazy layout.
 */
class ItemKeyAt<T>(val key: (T) -> Any, val items: List<T>) : (Int) -> Any {

    /**
     * Throws if index is outside items, so count must match items.size.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
