/*
 * Handles the stream choice: when a magnet link is present it starts PlaybackActivity with the
 * link in the "magnetLink" extra, then closes the chooser either way.
 */
package org.tormetia.wide

import android.content.Intent
import androidx.compose.runtime.MutableState
import org.tormetia.wide.stream.PlaybackActivity

class PlayMagnetAction(
    private val activity: MainActivity,
    private val addMagnetLink: MutableState<String>,
    private val showActionChooserDialog: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        if(addMagnetLink.value.isNotEmpty()){
            val intent = Intent(activity, PlaybackActivity::class.java).apply {
                putExtra("magnetLink", addMagnetLink.value)
            }
            activity.startActivity(intent)
        }
        showActionChooserDialog.value = false
    }
}
