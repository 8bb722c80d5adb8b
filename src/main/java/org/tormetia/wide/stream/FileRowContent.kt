/*
 * Draws one row of the file picker: an icon chosen from the file's type, followed by the file
 * name, both tinted with the theme's onPrimaryContainer color.
 */
package org.tormetia.wide.stream

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import org.tormetia.wide.Constants

/**
 * Holds the file name, the full list and a position. The icon is looked up from file, while the
 * label is read from files[index], so index must lie in 0 until files.size; the dialog passes the
 * same entry for both.
 */
internal class FileRowContent(
    private val file: String,
    private val files: List<String>,
    private val index: Int,
) {
    @Composable
    operator fun invoke(row: RowScope) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The 16.dp end padding is the only gap between the icon and the name.
            Icon(
                painter = painterResource(Constants.getIconForFileType(file)),
                contentDescription = "Video File",
                modifier = Modifier.padding(end = 16.dp),
                tint = MaterialTheme.colorScheme.onPrimaryContainer,
            )
            Text(
                text = files[index],
                modifier = Modifier.fillMaxWidth().padding(0.dp),
                color = MaterialTheme.colorScheme.onPrimaryContainer,
                style = MaterialTheme.typography.bodyLarge,
            )
        }
    }
}
