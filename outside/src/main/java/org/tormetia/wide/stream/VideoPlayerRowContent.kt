/*
 * Adds one full-width row of four buttons to a lazy list, packed against the end edge. Every
 * button has the same translucent black container and 16dp start padding. The class is itself a
 * function from LazyListScope to Unit, so an instance can be passed wherever a lazy list content
 * block is expected. The state objects it holds belong to the caller and are only passed on to the
 * click and content builders, so any change a button makes lands in state the caller also reads.
 */
package org.tormetia.wide.stream

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * All five values are passed in at construction and never reassigned; this class only forwards
 * them to the builders of each button.
 */
class VideoPlayerRowContent(
    private val showSubscriptionScreen: MutableState<Boolean>,
    private val showSlideInSheet: MutableState<Boolean>,
    private val context: Context,
    private val activity: PlaybackActivity,
    private val videoResizeMode: MutableIntState,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyListScope: LazyListScope) {
        // Each call to invoke registers exactly one item, so the whole row scrolls as a single
        // list entry.
        lazyListScope.item {
            // Arrangement.End pushes the buttons to the trailing side, and they keep their
            // declaration order from left to right.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp, bottom = 8.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                // The click handler is remembered with showSubscriptionScreen as its key, so it
                // survives recomposition and is only rebuilt when a different state object is
                // supplied.
                Button(
                    onClick = remember(showSubscriptionScreen) { subscriptionClick(showSubscriptionScreen) },
                    modifier = Modifier.padding(start = 16.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color.Black.copy(alpha = 0.3f)),
                    content = lambda3,
                )
                // Uses the same remember keying as the first button, here keyed on
                // showSlideInSheet.
                Button(
                    onClick = remember(showSlideInSheet) { slideInSheetClick(showSlideInSheet) },
                    modifier = Modifier.padding(start = 16.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color.Black.copy(alpha = 0.3f)),
                    content = lambda4,
                )
                // The handler is a fixed value, while the content is built from context and
                // activity each time this item composes.
                Button(
                    onClick = videoPlayerClick3,
                    modifier = Modifier.padding(start = 16.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color.Black.copy(alpha = 0.3f)),
                    content = videoPlayerContent4(
                        context = context,
                        activity = activity,
                    ),
                )
                // Both the handler and the content get the same videoResizeMode state, tying them
                // to one value, and neither is wrapped in remember, so both are rebuilt on every
                // recomposition.
                Button(
                    onClick = videoResizeClick(
                        activity = activity,
                        videoResizeMode = videoResizeMode,
                    ),
                    modifier = Modifier.padding(start = 16.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color.Black.copy(alpha = 0.3f)),
                    content = videoResizeContent(videoResizeMode = videoResizeMode),
                )
            }
        }
    }
}
