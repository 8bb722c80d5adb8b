/*
 * Click handler that sets the shared showClearDownloadsDialog flag to true through
 * setShowClearDownloadsDialog.
 */
package org.tormetia.wide.download

import androidx.compose.runtime.MutableState

internal class ShowClearDownloadsDialogAction(private val showClearDownloadsDialog: MutableState<Boolean>) :
    () -> Unit {
    override fun invoke() {
        setShowClearDownloadsDialog(showClearDownloadsDialog, true)
    }
}
