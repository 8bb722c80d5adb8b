/*
 * Returns null for every item, so all rows share a single content type.
 */
package org.tormetia.wide.download

object NoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }

}
