/*
 * Wraps the view model's start call for the stream playback to Realm migration as a no-argument
 * callback.
 */
package org.tormetia.wide.home

class MigrateStreamPlaybackAction(
    private val homeScreenViewModel: HomeScreenViewModel
) : () -> Unit {
    override fun invoke() {
        homeScreenViewModel.migrateFromStreamPlaybackToRealm()

    }
}
