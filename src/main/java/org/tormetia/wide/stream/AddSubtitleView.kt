/*
 * Shows a dialog for finding and adding subtitles to the current stream, plus the row drawn for
 * each search result. AddSubtitleView starts one search when it first appears. It copies the view
 * model's search state into local remembered state on each recomposition and passes those holders
 * to AddSubtitleCardContent inside a card. SubtitleItem shows an Add button that records which
 * file was picked and asks the view model to download it. While the shared download state is
 * Loading, only the picked row shows a spinner in place of its button.
 */
package org.tormetia.wide.stream

import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import org.tormetia.wide.Constants
import org.tormetia.wide.stream.opensubtitlesandroid.models.OpenSubtitleItem

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddSubtitleView(
    streamTitle: String,
    viewModel: PlaybackViewModel,
    onDismissRequest: () -> Unit,
) {
    val localSoftwareKeyboard = LocalSoftwareKeyboardController.current
    val subtitleSearchUIState by viewModel.subtitleSearchUiState.collectAsState()
    val isLoading = remember { mutableStateOf(false) }
    val subList = remember { mutableStateOf(listOf<OpenSubtitleItem>()) }
    val subtitleTitle = remember { mutableStateOf(streamTitle) }
    val subtitleErrorMsg = remember { mutableStateOf("") }
    // Read again on every recomposition. selectedLanguage below is remembered, so only the first
    // read sets its starting value.
    val languageList = Constants.getSubtitleLangIds()
    // Throws if Constants.getSubtitleLangIds() is empty; the first entry is the default language.
    val selectedLanguage = remember { mutableStateOf(languageList[0]) }
    // These holders always hold the latest title and language, so the effect below reads current
    // values and does not capture the ones from its first composition.
    val rememberUpdatedSubtitleTitle = rememberUpdatedState(newValue = subtitleTitle.value)
    val rememberUpdatedSelectedLang = rememberUpdatedState(newValue = selectedLanguage.value)

    // Runs the initial search once when the dialog is first shown
    LaunchedEffect(key1 = Unit, block = {
        viewModel.searchSubtitles(
            searchQuery = rememberUpdatedSubtitleTitle.value,
            subLang = rememberUpdatedSelectedLang.value
        )
    })

    // Runs during composition, so the local state is rewritten to match the view model each time
    // subtitleSearchUIState changes. Init and Success take their list from different properties.
    when (val state = subtitleSearchUIState) {
        is SubtitleSearchUiState.Init -> {
            subList.value = state.subtitles
            isLoading.value = false
        }

        is SubtitleSearchUiState.Success -> {
            subList.value = state.results
            isLoading.value = false
        }

        // Clears the list so results from the previous search are not shown while the new one
        // runs.
        SubtitleSearchUiState.Loading -> {
            subList.value = listOf()
            isLoading.value = true
        }

        // subList is left unchanged here. After a Loading state it is already empty, so the
        // message appears with no rows.
        SubtitleSearchUiState.NoResults -> {
            isLoading.value = false
            subtitleErrorMsg.value = "No Subtitles Found."
        }
    }

    // Setting usePlatformDefaultWidth to false drops the platform's default dialog width limit, so
    // the content sets its own width.
    BasicAlertDialog(
        onDismissRequest = { onDismissRequest() }, properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        // CenterEnd places the card at the end edge of the dialog area, inside 16dp of padding.
        Box(
            modifier = Modifier
                .background(color = Color.Transparent)
                .padding(16.dp), contentAlignment = Alignment.CenterEnd
        ) {
            ElevatedCard {
                // The MutableState holders are passed themselves, not their values, so the card
                // content reads and writes the same state this function fills in.
                AddSubtitleCardContent(
                    onDismissRequest,
                    viewModel,
                    subtitleTitle,
                    subtitleErrorMsg,
                    localSoftwareKeyboard,
                    selectedLanguage,
                    languageList,
                    isLoading,
                    subList
                )
            }
        }
    }
}

@Composable
fun SubtitleItem(
    subtitleItem: OpenSubtitleItem,
    viewModel: PlaybackViewModel,
) {
    // Each row remembers its own flag and selection, but the download state is shared by all rows.
    // For example, with rows a.srt and b.srt, tapping b sets only b's selectedItem. When the state
    // becomes Loading, only b matches and shows the spinner.
    val showProgressBar = remember { mutableStateOf(false) }
    val selectedItem = remember { mutableStateOf("") }
    val subtitleDownloadUiState by viewModel.subtitleDownloadUiState.collectAsState()
    when (subtitleDownloadUiState) {
        SubtitleDownloadUiState.Complete -> {
            // Only Complete clears the selection. Init only hides the spinner.
            selectedItem.value = ""
            showProgressBar.value = false
        }

        SubtitleDownloadUiState.Init -> {
            showProgressBar.value = false
        }

        SubtitleDownloadUiState.Loading -> {
            showProgressBar.value = true
        }
    }
    Row(
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Both checks are needed. Without the name match, every row would show a spinner during
        // any download.
        if (showProgressBar.value && subtitleItem.subFileName == selectedItem.value) {
            Button(
                onClick = SubtitleItemAction,
                modifier = Modifier
                    .weight(0.30f, fill = false)
                    .background(color = Color.Transparent),
                colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent)
            ) {
                CircularProgressIndicator()
            }
        }
        else {
            Button(
                onClick = {
                    selectedItem.value = subtitleItem.subFileName
                    viewModel.downloadSubtitle(
                        viewModel.getFileNameFromStreamUrl(),
                        subtitleItem
                    )
                },
                modifier = Modifier.weight(0.30f, fill = false)
            ) {
                Text(text = "Add")
            }
        }
        Spacer(modifier = Modifier.width(16.dp))
        // Weight 1f gives the file name all remaining width, and Clip cuts off names that do not
        // fit instead of wrapping them.
        Text(
            text = subtitleItem.subFileName,
            modifier = Modifier.weight(1.0f),
            overflow = TextOverflow.Clip,
            style = MaterialTheme.typography.titleMedium
        )
    }
    // This spacer is emitted outside the Row, so it goes into the caller's layout and spaces out
    // consecutive items.
    Spacer(modifier = Modifier.height(8.dp))
}

@Preview(name = "Portrait", uiMode = Configuration.UI_MODE_NIGHT_NO, showBackground = true)
@Preview(
    name = "Landscape",
    widthDp = 1280,
    heightDp = 792,
    showSystemUi = true,
    uiMode = Configuration.UI_MODE_NIGHT_NO,
    showBackground = true
)
@Composable
fun AddSubtitleViewPreview() {
    // Gets the PlaybackViewModel from the current ViewModelStoreOwner without a custom factory, so
    // the preview uses the default way of creating it.
    val streamViewModel: PlaybackViewModel = viewModel()
    AddSubtitleView(
        streamTitle = "Infinity",
        viewModel = streamViewModel,
        onDismissRequest = AddSubtitleViewPreviewAction
    )
}
