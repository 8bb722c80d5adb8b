/*
 * Adapts a per-item key function to index-based lookup by applying it to items[index].
 */
package org.tormetia.wide.search

class SearchScreenItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
