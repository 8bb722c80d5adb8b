/*
 * Click callback of SetMigrationDoneButton, which marks the migration done through the view model.
 */
package org.tormetia.wide.home

class SetMigrationDoneFromLastButton(
    private val homeScreenViewModel: HomeScreenViewModel
) : () -> Unit {
    override fun invoke() {
        homeScreenViewModel.setMigrationDone()

    }
}
