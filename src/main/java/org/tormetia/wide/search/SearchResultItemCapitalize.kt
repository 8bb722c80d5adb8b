/*
 * Upper-cases only the first character of a string and leaves the rest unchanged, so "linux iso"
 * becomes "Linux iso".
 */
package org.tormetia.wide.search

object SearchResultItemCapitalize : (String) -> CharSequence {
    override fun invoke(text: String): CharSequence {
        var returnable = text
        if (returnable.isNotEmpty()) {
            val firstCharUpperCase = Character.toUpperCase(returnable[0])
            // This cannot throw, because the string has at least one character; "a" gives an empty
            // remainder and so returns "A".
            val restOfTheString = returnable.substring(1)

            returnable = "$firstCharUpperCase$restOfTheString"
        }
        return returnable
    }
}
