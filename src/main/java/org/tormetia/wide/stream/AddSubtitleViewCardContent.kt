/*
 * Builds the subtitle search screen from caller-owned state: the query, language, loading flag,
 * error text and result list are all MutableState values passed in, so this code reads and writes
 * the caller's values instead of keeping its own. Typing updates the query and clears any error,
 * and the language menu writes the selected code. The keyboard Search action and the trailing
 * search button both hide the keyboard, clear the error and call playbackViewModel.searchSubtitles
 * with the trimmed query and the current language. The loading flag, error text and results are
 * only read here, and they decide whether a spinner, a message or the result list is shown.
 */
package org.tormetia.wide.stream

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

import org.tormetia.wide.stream.opensubtitlesandroid.models.OpenSubtitleItem

// Content of the subtitle search card: header, search field and either the results or the error message.
@Composable
fun ColumnScope.AddSubtitleCardContent(onDismissRequest: () -> Unit, playbackViewModel: PlaybackViewModel,
                   subtitleSearchQuery: MutableState<String>,
                   subtitleSearchErrorMessage: MutableState<String>,
                   keyboardController: SoftwareKeyboardController?,
                   selectedLang: MutableState<String>,
                   langCodes: List<String>,
                   loadingSubs: MutableState<Boolean>,
                   subtitles: MutableState<List<OpenSubtitleItem>>
                   ) {
    // Fills the height the enclosing layout gives it and paints the secondary container colour
    // behind 24dp of inner padding, so the header, field and results share one background.
    Column(
        modifier = Modifier
            .fillMaxHeight()
            .background(color = MaterialTheme.colorScheme.secondaryContainer)
            .padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Back only calls onDismissRequest, so closing the card is left to the caller.
            IconButton(onClick = {
                onDismissRequest.invoke()
            },
                content = {
                    Icon(
                        imageVector = Icons.Rounded.ArrowBack, contentDescription = "Back"
                    )
                })
            Text(
                text = "Add Subtitles",
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onSecondaryContainer,
                modifier = Modifier.padding(8.dp)
            )
        }
        Spacer(modifier = Modifier.height(8.dp))

        // The field reads its text from subtitleSearchQuery on every recomposition, so
        // onValueChange must write the new text back or typing would have no effect. Clearing the
        // error there removes an old message as soon as the query is edited. The onSearch action
        // below repeats SearchButton's click body, so keep the two in step when changing how a
        // search starts.
        OutlinedTextField(
            shape = MaterialTheme.shapes.extraLarge,
            value = subtitleSearchQuery.value,
            onValueChange = { query ->
                subtitleSearchQuery.value = query
                subtitleSearchErrorMessage.value = ""
            },
            modifier = Modifier.fillMaxWidth(),
            textStyle = MaterialTheme.typography.titleLarge
                .copy(fontWeight = FontWeight.Light),
            leadingIcon = {
                        LanguageSelector(
                        selectedLanguage = selectedLang,
                        languageCodes = langCodes)
            },
            trailingIcon = {
                SearchButton(loadingSubs = loadingSubs,
                    subtitleSearchQuery = subtitleSearchQuery,
                    selectedLang = selectedLang,
                    subtitleSearchErrorMessage = subtitleSearchErrorMessage,
                    playbackViewModel = playbackViewModel,
                    keyboardController = keyboardController )
            },
            keyboardOptions = KeyboardOptions.Default.copy(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = {
                keyboardController?.hide()
                subtitleSearchErrorMessage.value = ""
                playbackViewModel.searchSubtitles(
                    searchQuery = subtitleSearchQuery.value.trim(), subLang = selectedLang.value
                )
            }))
        Spacer(modifier = Modifier.height(16.dp))
        // The Text branch is taken while loading even when the message is empty, which hides the
        // list. With loading true and message "", a blank text is shown. With loading false and
        // message "", the list is shown. Any non-empty message replaces the list until it is
        // cleared.
        if (loadingSubs.value || subtitleSearchErrorMessage.value.isNotEmpty()) {
            Text(
                text = subtitleSearchErrorMessage.value,
                style = MaterialTheme.typography.bodyLarge,
                modifier = Modifier.padding(16.dp)
            )
        } else {
            // No key is given to items, so rows are matched by position, and the whole list
            // follows whatever list is in subtitles.value. An empty list shows nothing.
            LazyColumn {
                // Each row shows the result's file name and its Add button.
                items(subtitles.value) { sub ->
                    SubtitleItem(sub, playbackViewModel)
                }
            }
        }
    }
}

// Shows the selected language code; a tap lists the codes, and picking one selects it for the next
// search.
@Composable
fun LanguageSelector(selectedLanguage: MutableState<String>, languageCodes: List<String>) {
    // Whether the menu is open is local to this selector and remembered across recompositions.
    // Unlike the selected code, it is not shared with the caller.
    var expanded by remember { mutableStateOf(false) }
    Box {
        TextButton(onClick = { expanded = true }) {
            Text(text = selectedLanguage.value)
        }
        // Tapping outside the menu closes it without changing the selection.
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Codes are listed in the order given, and an empty list opens an empty menu. Picking
            // a code writes selectedLanguage, which both search paths read when a search starts,
            // so a change affects only later searches.
            languageCodes.forEach { code ->
                DropdownMenuItem(text = { Text(text = code) }, onClick = {
                    selectedLanguage.value = code
                    expanded = false
                })
            }
        }
    }
}

// Starts the same search as the keyboard's Search action; a spinner takes its place while one runs.
@Composable
fun SearchButton(loadingSubs: MutableState<Boolean>,
                 subtitleSearchQuery: MutableState<String>,
                 selectedLang: MutableState<String>,
                 subtitleSearchErrorMessage: MutableState<String>,
                 playbackViewModel: PlaybackViewModel,
                 keyboardController: SoftwareKeyboardController?) {
    // While loadingSubs is true, a spinner replaces the button, so this button cannot start
    // another search until the flag turns false.
    if (loadingSubs.value) {
        // 24dp matches the default Material icon size, so the trailing slot keeps roughly the same
        // size when the button and spinner swap.
        CircularProgressIndicator(modifier = Modifier.size(24.dp))
    } else {
        // The button hides the keyboard and clears the old error so a message from this search is
        // not mixed up with an earlier one. It then searches with the trimmed query and the
        // selected language code; for example, "  heat  " is sent as "heat".
        IconButton(onClick = {
            keyboardController?.hide()
            subtitleSearchErrorMessage.value = ""
            playbackViewModel.searchSubtitles(
                searchQuery = subtitleSearchQuery.value.trim(), subLang = selectedLang.value
            )
        }) {
            Icon(imageVector = Icons.Rounded.Search, contentDescription = "Search")
        }
    }
}
