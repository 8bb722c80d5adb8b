package org.tormetia.wide.navigation

/**
 * Placeholder name in the details route pattern, shared with code reading that argument.
 */
const val INFO_HASH_ARG_KEY = "infoHash"
