/*
 * Draws a collapsible file tree as nested rows, calling itself once per child with the depth
 * raised by one. The root at depth zero draws no row and always shows its children. Every other
 * node gets a checkbox, and nodes with children also get an expand toggle. A checkbox change goes
 * to the node's setChecked and then reports the node's priority array through onPriorityChange.
 * Leaf nodes with an index show a progress bar read from fileProgress.
 */
package org.tormetia.wide.download

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import java.util.Locale
import org.tormetia.wide.Constants
import org.libtorrent4j.Priority

@Composable
fun FileTreeItem(
    fileProgress: FloatArray?,
    onPriorityChange: (Array<Priority>) -> Unit,
    onFileClick: (Int) -> Unit,
    node: TreeNode,
    depth: Int = 0
) {
    // Depth-one nodes start open and deeper ones start closed; remember keeps the user's toggle
    // across recompositions.
    var isExpanded by remember { mutableStateOf(depth == 1) }
    // Collected as Compose state so the checkbox redraws whenever the node's checked value
    // changes.
    val isChecked by node.isChecked.collectAsState()
    // Nodes whose index is null ignore taps, so only indexed nodes reach onFileClick.
    val modifier = Modifier
        .clickable{ node.index?.let { onFileClick(it) } }

    if (depth > 0) {
        Row(
            modifier = modifier,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Indentation grows 24 dp per level past depth two, e.g. depth 3 gives 24 dp and depth
            // 4 gives 48 dp.
            Spacer(modifier = Modifier.width((24 * (depth - 2)).dp))

            if (node.children.isNotEmpty()) {
                IconButton(onClick = { isExpanded = !isExpanded }) {
                    Icon(
                        imageVector = if (isExpanded) Icons.Default.KeyboardArrowDown else Icons.AutoMirrored.Filled.KeyboardArrowRight,
                        contentDescription = if (isExpanded) "Collapse" else "Expand"
                    )
                }

                // setChecked runs first, so the priority array passed on is read after the change.
                Checkbox(checked = isChecked, onCheckedChange = { node.setChecked(it, node); onPriorityChange(node.priority)})

                Text(node.name, style = MaterialTheme.typography.bodyMedium)
            } else {

                Checkbox(checked = isChecked, onCheckedChange = { node.setChecked(it, node); onPriorityChange(node.priority) })

                Icon(painter = painterResource(Constants.getIconForFileType(node.name)), contentDescription = "FileType")

                Spacer(modifier = Modifier.width(8.dp))

                node.index?.let { torrentIndex ->
                    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        Text(node.name, modifier = Modifier.padding(vertical = 8.dp), style = MaterialTheme.typography.bodyMedium)
                        // If fileProgress is null, the progress row is hidden.
                        fileProgress?.let { progress ->
                            val p = if (torrentIndex in progress.indices) progress[torrentIndex] else 0f
                            // An index outside the progress array, such as index 5 with three
                            // entries, shows 0; the bar and the label each take weight 1f, so they
                            // split the row evenly.
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                LinearProgressIndicator(
                                    progress = { p },
                                    modifier = Modifier
                                        .weight(1f)
                                        .padding(top = 8.dp, bottom = 8.dp)
                                        .clip(RoundedCornerShape(4.dp))
                                )
                                // Locale.US keeps the number format the same whatever the device
                                // locale; e.g. p = 0.456 gives 45.6, printed with no decimals as
                                // 46%.
                                Text(
                                    text = "${"%.0f".format(Locale.US, p*100)}%",
                                    modifier = Modifier.padding(horizontal = 8.dp).weight(1f),
                                    style = MaterialTheme.typography.labelSmall
                                )
                            }
                        }
                    }
                }
            }
        }
    } else {
        // The root has no row and no toggle, so it is forced open and always renders its depth-one
        // children.
        isExpanded = true
    }

    if (isExpanded) {
        // Children render in the iteration order of node.children.values, one level deeper,
        // sharing the same callbacks and progress array.
        node.children.values.forEach {
            FileTreeItem(fileProgress, onPriorityChange, onFileClick, it, depth + 1)
        }
    }
}
