package org.tormetia.wide

import androidx.compose.foundation.lazy.LazyListScope
import org.json.JSONObject

private class ReleaseNotesItems(
    private val releaseNotes: List<JSONObject>,
) : (LazyListScope) -> Unit {

    /**
     * Adds a single lazy item holding all notes, not one per note.
     */
    override fun invoke(lazyColumn: LazyListScope) = lazyColumn.item {
        ReleaseNotesItemContent(releaseNotes)
    }
}
