/*
 * Composable button that marks the migration done through SetMigrationDoneFromButton, labelled
 * from a string resource.
 */
package org.tormetia.wide.home

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

class MigrationDoneButton(
    private val homeScreenViewModel: HomeScreenViewModel
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {


        // A new callback object is built on each recomposition, and it holds only the view model.
        Button(onClick = SetMigrationDoneFromButton(homeScreenViewModel)) {

            Text(stringResource(2131755067))

        }


    }
}
