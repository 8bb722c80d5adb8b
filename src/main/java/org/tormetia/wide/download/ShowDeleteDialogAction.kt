/*
 * Returns a callback that sets the delete-confirmation flag to true, turning the dialog state on.
 */
package org.tormetia.wide.download

import androidx.compose.runtime.MutableState

private fun showDeleteDialogAction(
    showDeleteConfirmationDialog: MutableState<Boolean>,
): () -> Unit =
    {
        showDeleteConfirmationDialog.value = true
    }
