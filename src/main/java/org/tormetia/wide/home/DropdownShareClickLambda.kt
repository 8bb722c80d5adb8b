/*
 * Click handler running the share callback first, then the dismiss callback.
 */
package org.tormetia.wide.home

internal class DropdownShareClickLambda(
    private val onShareClick: (() -> Unit),
    private val onDismissRequest: (() -> Unit)
) : () -> Unit {
    override fun invoke() {
        onShareClick()
        onDismissRequest()
    }
}
