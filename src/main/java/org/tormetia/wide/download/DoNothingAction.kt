/*
 * Shared no-op handler for callbacks that must be supplied but do nothing.
 */
package org.tormetia.wide.download

internal object DoNothingAction : () -> Unit {
    override fun invoke() {}
}
