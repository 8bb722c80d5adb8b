/*
 * Click handler that forwards a close-button tap straight to onDismiss.
 */
package org.tormetia.wide.stream

internal class SelectFileDismiss(
    private val onDismiss: () -> Unit,
) : () -> Unit {
    override operator fun invoke() {
        onDismiss()
    }
}
