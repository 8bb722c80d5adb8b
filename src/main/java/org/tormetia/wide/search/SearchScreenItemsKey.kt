package org.tormetia.wide.search

/**
 * Ignores its input and gives null for every item.
 */
object SearchScreenItemsKey : (Any?) -> Nothing? {
    override fun invoke(noKey: Any?): Nothing? {
        return null
    }
}
