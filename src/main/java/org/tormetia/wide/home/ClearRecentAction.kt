/*
 * Empties both recent torrent lists held by the view model, then closes the clear-recent dialog.
 */
package org.tormetia.wide.home

import androidx.compose.runtime.MutableState

class ClearRecentAction(
    private val homeScreenViewModel: HomeScreenViewModel,
    private val showClearRecentDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        homeScreenViewModel.clearTorrentStreamDataList()
        homeScreenViewModel.clearTorrentStreamInfoList()
        // Set only after both clears return, so the dialog closes once the lists are already
        // empty.
        showClearRecentDialog.value = false
    }
}
