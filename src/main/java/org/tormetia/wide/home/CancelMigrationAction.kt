/*
 * Wraps the view model's cancel call for the stream playback to Realm migration as a no-argument
 * callback.
 */
package org.tormetia.wide.home

class CancelMigrationAction(
    private val homeScreenViewModel: HomeScreenViewModel
) : () -> Unit {
    override fun invoke() {
        homeScreenViewModel.cancelMigrationFromStreamPlaybackToRealm()

    }
}
