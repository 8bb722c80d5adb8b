/*
 * Returns a callback that pops the top entry off the navigation back stack.
 */
package org.tormetia.wide.download

import androidx.navigation.NavController

internal fun navigateBackAction(
    navController: NavController,
): () -> Unit =
    {
        navController.popBackStack()
    }
