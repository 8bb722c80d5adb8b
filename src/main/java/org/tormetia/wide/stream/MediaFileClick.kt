/*
 * Click handler for one list entry that reports its index to onFileClick only when
 * Constants.isMediaFile accepts the file name, so taps on other entries do nothing.
 */
package org.tormetia.wide.stream

import org.tormetia.wide.Constants

internal class MediaFileClick(
    private val file: String,
    private val onFileClick: (Int) -> Unit,
    private val index: Int,
) : () -> Unit {
    override operator fun invoke() {
        // Only media files can be selected
        if (Constants.isMediaFile(file)) {
            onFileClick.invoke(index)
        }
    }
}
