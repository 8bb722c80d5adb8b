/*
 * Draws a back-arrow icon button whose click pops the navigation back stack through
 * navigateBackAction.
 */
package org.tormetia.wide.download

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

@Composable
internal fun NavigateBackButton(
    navController: NavController,
) {
    IconButton(
        onClick = navigateBackAction(navController),
    ) {
        // The auto-mirrored icon flips in right-to-left layouts; the content description is a
        // fixed literal, not a string resource.
        Icon(Icons.AutoMirrored.Default.ArrowBack, contentDescription = "Localized description")
    }
}
