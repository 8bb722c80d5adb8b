/*
 * Composable button that starts the stream playback to Realm migration through
 * MigrateStreamPlaybackAction, labelled from a string resource.
 */
package org.tormetia.wide.home

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

class MigrateStreamPlaybackButton(
    private val homeScreenViewModel: HomeScreenViewModel
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {


        // A new action object is built on each recomposition, and it holds only the view model.
        Button(onClick = MigrateStreamPlaybackAction(homeScreenViewModel)) {

            Text(stringResource(2131755065))

        }


    }
}
