/*
 * Content-type function that returns null for every item, so all rows share a single type.
 */
package org.tormetia.wide.search

object SearchScreenNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
