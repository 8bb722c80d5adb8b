/*
 * No-argument callback that marks the migration done through the view model.
 */
package org.tormetia.wide.home

class SetMigrationDoneAction(
    private val homeScreenViewModel: HomeScreenViewModel
) : () -> Unit {
    override fun invoke() {
        homeScreenViewModel.setMigrationDone()

    }
}
