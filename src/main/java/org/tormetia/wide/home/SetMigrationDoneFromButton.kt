/*
 * Click callback of MigrationDoneButton, which marks the migration done through the view model.
 */
package org.tormetia.wide.home

class SetMigrationDoneFromButton(
    private val homeScreenViewModel: HomeScreenViewModel
) : () -> Unit {
    override fun invoke() {
        homeScreenViewModel.setMigrationDone()

    }
}
