/*
 * A callable that hides the release notes dialog by setting its saved visibility flag to false.
 */
package org.tormetia.wide

import androidx.compose.runtime.MutableState

class ReleaseDialogDismiss(
    private val showReleaseDialogRemember: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        showReleaseDialogRemember.value = false
    }
}
