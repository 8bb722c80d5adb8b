/*
 * Shows a long-duration toast asking the user to wait until the download completes.
 */
package org.tormetia.wide.download

import android.content.Context
import android.widget.Toast

internal class DownloadInProgressToast(private val context: Context) {
     fun show() {
        Toast.makeText(context, "Please wait for the download to complete!", Toast.LENGTH_LONG).show()
    }
}
