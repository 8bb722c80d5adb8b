/*
 * Shows a long-duration toast saying the file was not found and may have been moved.
 */
package org.tormetia.wide.download

import android.content.Context
import android.widget.Toast

internal class FileNotFoundToast(private val context: Context) {
     fun show() {
        Toast.makeText(context, "File not found. Please check if it has been moved.", Toast.LENGTH_LONG).show()
    }
}
