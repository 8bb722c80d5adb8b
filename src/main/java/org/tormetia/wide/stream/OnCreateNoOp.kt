package org.tormetia.wide.stream

/**
 * Stateless singleton for places that require a callback but need no action.
 */
object OnCreateNoOp : () -> Unit {
    override fun invoke() {
        // This is a no-op function, it does nothing.
    }
}
