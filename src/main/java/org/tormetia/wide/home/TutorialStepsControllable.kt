/*
 * Shows a horizontally scrolling row of tutorial step cards between a previous and a next arrow
 * button. The buttons and the row share one LazyListState: each button's enabled flag comes from
 * the row's first visible item index, and its click launches a suspend helper that animates the
 * row one item back or forward. Each step is drawn as a card with its number, title and
 * description. The preview feeds in four fixed steps.
 */
package org.tormetia.wide.home

import android.util.Log
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

@Composable
fun TutorialStepsWithControlsPreview() {

    val tutorialSteps = listOf(
        TutorialStep(
            1, "Introduction", "Learn the basics of the app."
        ),
        TutorialStep(
            2, "Getting Started", "Start using the main features."
        ),
        TutorialStep(
            3, "Advanced Features", "Explore advanced functionality."
        ),
        TutorialStep(
            4, "Tips and Tricks", "Learn tips and tricks to improve your experience."
        )
    )

    TutorialStepsWithControls(tutorialSteps)
}

@Composable
fun TutorialStepsWithControls(tutorialSteps: List<TutorialStep>) {
    val state = rememberLazyListState()
    // derivedStateOf lets this composable recompose only when the first visible index changes, not
    // on every pixel of scroll offset.
    val firstVisibleIndex by remember { derivedStateOf { state.firstVisibleItemIndex } }
    // animateScrollToItem suspends, so clicks launch it in a scope tied to this composition; a
    // running scroll is cancelled when the composable leaves.
    val coroutineScope = rememberCoroutineScope()

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .animateContentSize(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Previous IconButton
        IconButton(
            onClick = {
                coroutineScope.launch {
                    // The button is disabled at index 0, so this path never asks for item -1; for
                    // example, at index 2 it scrolls to item 1.
                    scrollToPrevious(state)
                }
            },
            modifier = Modifier.weight(1f),
            enabled = firstVisibleIndex > 0
        ) {
            Icon(
                imageVector = Icons.Default.ArrowBack,
                contentDescription = "Previous tutorial step"
            )

        }

        // LazyRow occupying most of the space
        LazyRow(
            modifier = Modifier
                .weight(9f)
                .padding(start = 8.dp, bottom = 16.dp)
                .animateContentSize(),
            state = state
        ) {
            // Each step becomes one lazy item. No key is given, so items are identified by
            // position.
            items(tutorialSteps) { step ->
                TutorialStepCard(step)
            }
        }
        // This runs on each recomposition of the Row content, whatever the scroll position.
        Log.d("TutorialStepsControllable", "TutorialStepsWithControls: not end")
        // Next IconButton
        IconButton(
            onClick = {

                coroutineScope.launch {
                    // With four steps, Next stays enabled while the first visible index is 0, 1 or
                    // 2.
                    scrollToNext(state, tutorialSteps)
                }
            },
            modifier = Modifier.weight(1f),
            enabled = firstVisibleIndex < tutorialSteps.size - 1
        ) {
            Icon(
                imageVector = Icons.Default.ArrowForward,
                contentDescription = "Next tutorial step",
            )

        }
    }
}


private suspend fun scrollToPrevious(state: LazyListState) {
    // The target is one before the current first visible item; the only caller's button is
    // disabled at index 0.
    state.animateScrollToItem(state.firstVisibleItemIndex - 1)
}

private suspend fun scrollToNext(state: LazyListState, tutorialSteps: List<TutorialStep>) {
    // The target is clamped to the last index; with four steps, a first visible index of 3 keeps
    // the target at 3 instead of 4.
    state.animateScrollToItem((state.firstVisibleItemIndex + 1).coerceAtMost(tutorialSteps.size - 1))
}


@Composable
fun TutorialStepCard(step: TutorialStep) {
    // The card's outer 8dp padding also acts as the gap between neighbouring cards in the row.
    Card(
        modifier = Modifier.padding(8.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 3.dp)
    ) {
        Column(
            modifier = Modifier.padding(16.dp)
        ) {
            Text(
                text = "Step ${step.stepNumber}",
                style = MaterialTheme.typography.titleMedium
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = step.title,
                style = MaterialTheme.typography.titleLarge
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = step.description,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}
