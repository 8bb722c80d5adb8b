package org.tormetia.wide

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import kotlin.jvm.internal.Ref

/**
 * Dialog flags and the magnet link belong to the caller; the release flag is read only once, to
 * seed the saved state.
 */
class NavHostContent(private val activity: MainActivity,
                     private val showActionChooserDialog: MutableState<Boolean>,
                     private val showReleaseDialog: Ref.BooleanRef,
                     private val addMagnetLink: MutableState<String>) {
    @Composable
    fun Content() {
        val addMagnetLinkDownload = rememberSaveable(init = AddMagnetLinkDownload)
        // Seeded from the activity's flag, then kept across configuration changes
        val showReleaseDialog = rememberSaveable { mutableStateOf(this.showReleaseDialog.element) }
        // rememberNavController returns the same controller across recompositions; it must be
        // stored on the activity before the back stack is observed from it.
        activity.navController = rememberNavController()
        val currentBackStackEntry by activity.navController.currentBackStackEntryAsState()
        val navBackStackEntry = currentBackStackEntry
        val currentDestination = navBackStackEntry?.destination
        Scaffold(modifier = Modifier.fillMaxSize(),
                bottomBar = { BottomBarContent(currentDestination?.route, activity) },
                content = { ContentBody(activity, addMagnetLinkDownload) })
        if (showReleaseDialog.value) {
            // Keyed on the state object, so the dismiss handler is rebuilt only when that object
            // changes.
            val dismiss = remember(showReleaseDialog) { ReleaseNotesDismiss(showReleaseDialog) }
            ReleaseNotesDialog(dismiss)
        }
        // Visibility follows the caller's state, so the chooser can be opened from outside this
        // composable.
        if (showActionChooserDialog.value) {
            val dismiss = remember(showActionChooserDialog) { ActionChooserDismiss(showActionChooserDialog) }
            val option1 = ActionChooserOption1(activity, addMagnetLink, showActionChooserDialog)
            val option2 = ActionChooserOption2(activity, addMagnetLink, addMagnetLinkDownload,
                showActionChooserDialog)
            activity.ExternalMagnetLinkActionChooser(dismiss, option1, option2, addMagnetLink.value)
        }
    }
}
