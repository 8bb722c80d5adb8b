/*
 * Click handler running the delete callback first, then the dismiss callback.
 */
package org.tormetia.wide.home

internal class DropdownDeleteClickLambda(
    private val onDeleteClick: (() -> Unit),
    private val onDismissRequest: (() -> Unit)
) : () -> Unit {
    override fun invoke() {
        onDeleteClick()
        onDismissRequest()
    }
}
