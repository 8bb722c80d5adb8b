/*
 * Reads release notes from a JSON array in the app's assets and shows them in a dismissable
 * dialog. The dialog passes a ReleaseNotesItems object to LazyColumn as its content, and that
 * object adds one lazy item that draws every note inside a single Column. Each note gets a bold
 * version heading followed by its bulleted lines.
 */
package org.tormetia.wide

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements the LazyListScope lambda type, so an instance can be passed directly as LazyColumn's
 * content.
 */
private class ReleaseNotesItems(
    private val releaseNotes: List<JSONObject>,
) : (LazyListScope) -> Unit {

    override fun invoke(lazyColumn: LazyListScope) = lazyColumn.item {
        ReleaseNotesItemContent(releaseNotes)
    }
}

/**
 * Shows the release notes shipped in assets/release_notes.json; Close and a tap outside call onDismiss.
 */
@Composable
fun ReleaseNotesDialog(onDismiss: () -> Unit) {
    val context = LocalContext.current
    // remember keeps the parsed list across recompositions, so the asset is read only when this
    // call first enters composition.
    val releaseNotes = remember { readReleaseNotes(context) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) {
                Text("Close")
            }
        },
        title = { Text("Release notes") },
        text = { LazyColumn(content = ReleaseNotesItems(releaseNotes)) }
    )
}

/**
 * Each note is an object with a "version" and its "notes", a list of lines.
 */
private fun readReleaseNotes(context: Context): List<JSONObject> {
    // Malformed JSON makes the JSONArray constructor throw JSONException.
    val notes = JSONArray(context.assets.open("release_notes.json").bufferedReader().use { it.readText() })
    return List(notes.length()) { notes.getJSONObject(it) }
}

@Composable
fun ReleaseNotesItemContent(releaseNotes: List<JSONObject>) {
    Column {
        // A note without "version" or "notes" makes getString or getJSONArray throw JSONException.
        releaseNotes.forEach { releaseNote ->
            Text(text = "Version ${releaseNote.getString("version")}", fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(top = 8.dp))
            val lines = releaseNote.getJSONArray("notes")
            for (i in 0 until lines.length()) {
                Text(text = "\u2022 ${lines.getString(i)}")
            }
        }
    }
}
