/*
 * Adapts a per-item content type function to the index form a lazy list needs; the index must lie
 * within items.
 */
package org.tormetia.wide.download

class ItemContentTypeAt<T>(private val contentType: (T) -> Any?, val items: List<T>) :
    (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
