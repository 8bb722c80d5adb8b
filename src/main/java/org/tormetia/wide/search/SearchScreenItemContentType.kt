/*
 * Adapts a per-item content-type function to the index-based form that lazy lists use, by applying
 * it to items[index].
 */
package org.tormetia.wide.search

class SearchScreenItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
