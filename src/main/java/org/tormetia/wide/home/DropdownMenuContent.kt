/*
 * Composable holder for a dropdown's two actions, built once with three callbacks and invoked with
 * a ColumnScope. Each item wraps its action together with onDismissRequest in a small handler
 * class, so picking an item runs the action and then calls onDismissRequest.
 */
package org.tormetia.wide.home

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class DropdownMenuContent(
    private val onShareClick: (() -> Unit),
    private val onDismissRequest: (() -> Unit),
    private val onDeleteClick: (() -> Unit)
) {
    // Menu items of the dropdown: share, divider, delete
    @Composable
    operator fun invoke(
        columnScope: ColumnScope
    ) {
        DropdownMenuItem(
            onClick = remember(onShareClick, onDismissRequest) {
                DropdownShareClickLambda(onShareClick, onDismissRequest)
            },
            text = { Text(text = "Share") },
            leadingIcon = { Icon(imageVector = Icons.Default.Share, contentDescription = null) },
        )
        HorizontalDivider()
        DropdownMenuItem(
            onClick = remember(onDeleteClick, onDismissRequest) {
                DropdownDeleteClickLambda(onDeleteClick, onDismissRequest)
            },
            text = { Text(text = "Delete") },
            leadingIcon = { Icon(imageVector = Icons.Default.Delete, contentDescription = null) },
        )
    }
}
