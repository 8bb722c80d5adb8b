/*
 * Builds a Compose torrent search screen. SearchScreen sends the typed query to
 * SearchScreenViewModel and collects its searchResultsList flow, drawing each entry with
 * SearchResultItem in a LazyColumn layered under the search field. The query, focus and loading
 * flags live in saveable state. loadingResults turns true when a search is sent and turns false
 * once the collected list is non-empty, or when the user cancels. The list's top padding comes
 * from the measured height of the search column, so results start below the field. Tapping a
 * result starts PlaybackActivity with a magnet link built from that result; two previews render
 * the screen and one sample row.
 */
package org.tormetia.wide.search

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController
import org.tormetia.wide.Constants
import org.tormetia.wide.search.data.TorrentSearchResult
import org.tormetia.wide.stream.PlaybackActivity

private const val TAG = "SearchScreen"

/**
 * The Box stacks two layers: the results list fills the screen, and the Row holding the search
 * column is drawn after it, so it sits on top. How all three icons and the intro text look depends
 * on the current mix of focus, query text, loading flag and result list.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SearchScreen(
    navController: NavController,
    viewModel: SearchScreenViewModel = viewModel()
) {
    val keyboardController = LocalSoftwareKeyboardController.current
    // Drives the trailing spinner and hides the intro text. Search actions set it to true; it goes
    // back to false when results arrive or a cancel/clear icon is pressed.
    var loadingResults by rememberSaveable { mutableStateOf(false) }
    // Kept as a State object rather than a delegated var, because its value is read and written
    // inside the TextField callbacks and icon lambdas below.
    val focusState = rememberSaveable { (mutableStateOf(false)) }
    val searchQuery = rememberSaveable { (mutableStateOf("")) }
    // The flow's current list decides whether the results layer exists at all: when it is empty,
    // no LazyColumn is composed.
    val state = viewModel.searchResultsList.collectAsState()
    val focusManager = LocalFocusManager.current
    val density = LocalDensity.current
    // Not saveable: it restarts at 0.dp, so until the first layout pass the list's top padding is
    // only the fixed 24.dp.
    var columnHeightDp by remember {
        mutableStateOf(0.dp)
    }
    Scaffold { paddingValues ->
        Box(modifier = Modifier.fillMaxSize()) {
            // Clearing the flag here, during composition, is what stops the spinner once a
            // non-empty result list shows up.
            if (state.value.isNotEmpty()) {
                loadingResults = false
                // The top padding is the search column's height plus 24.dp. For example, a column
                // measured at 300 px with density 2.0 gives 150.dp, so the first item starts
                // 174.dp from the top and is not covered by the overlaid field.
                LazyColumn(
                    modifier = Modifier.fillMaxSize().background(Color.Transparent),
                    contentPadding = PaddingValues(top = columnHeightDp + 24.dp),
                    content = {
                        items(state.value) { result ->
                            SearchResultItem(result, LocalContext.current)
                        }
                    }
                )
            }
            // The field sits vertically centred only while it is unfocused and the query is empty.
            // Focusing or typing moves it to the top, making room for the list below it.
            Row(
                modifier = Modifier.fillMaxHeight(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = if (!focusState.value && searchQuery.value.isEmpty()) Alignment.CenterVertically else Alignment.Top
            ) {
                Column(
                    modifier = Modifier
                        .padding(start = 16.dp, top = paddingValues.calculateTopPadding(), end = 16.dp)
                        .onGloballyPositioned {
                            // Converts the measured pixel height to dp by dividing by the screen
                            // density. For example, 300 px at density 2.0 gives 150.dp. Writing
                            // this state triggers recomposition of the list padding.
                            columnHeightDp = it.size.height.dp / density.density
                        },
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The title and help text appear only in the idle state: unfocused, with no
                    // results and no search pending.
                    if (!focusState.value && state.value.isEmpty() && !loadingResults) {
                        Text(
                            text = "Search",
                            style = MaterialTheme.typography.headlineLarge,
                            fontWeight = FontWeight.Bold,

                            )
                        Text(
                            text = "Use this screen to search for torrents. Once you find the torrent you want, you can start streaming it.",
                            modifier = Modifier.padding(16.dp),
                            fontWeight = FontWeight.Light,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.labelMedium
                        )
                    }
                    // Makes the indicator line transparent in the focused, unfocused and disabled
                    // states, so only the extraLarge rounded shape outlines the field.
                    val colors = TextFieldDefaults.colors(
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent,
                        disabledIndicatorColor = Color.Transparent
                    )
                    // The IME Search action sends the query, hides the keyboard and clears focus.
                    // Clearing focus sets focusState to false through onFocusChanged, which swaps
                    // the leading icon from Cancel to Search.
                    TextField(
                        value = searchQuery.value,
                        onValueChange = {
                            searchQuery.value = it
                        },
                        modifier = Modifier
                            .padding(bottom = 16.dp)
                            .onFocusChanged {
                                focusState.value = it.isFocused
                            }
                            .fillMaxWidth(),
                        keyboardOptions = KeyboardOptions.Default.copy(imeAction = ImeAction.Search),
                        keyboardActions = KeyboardActions(
                            onSearch = {
                                Log.d(TAG, "Search button clicked")
                                viewModel.searchForQuery(searchQuery.value)
                                keyboardController?.hide()
                                focusManager.clearFocus()
                                loadingResults = true
                            }
                        ),
                        shape = MaterialTheme.shapes.extraLarge,
                        colors = colors,
                        leadingIcon = {
                            if (focusState.value) {
                                // While focused, this icon empties the query and drops focus. The
                                // result list is left as it is, because the flow is not touched
                                // here.
                                IconButton(onClick = {
                                    searchQuery.value = ""
                                    focusManager.clearFocus()
                                    loadingResults = false
                                }) {
                                    Icon(
                                        Icons.Default.Cancel,
                                        contentDescription = "Search",
                                    )
                                }
                            } else if (searchQuery.value.isNotEmpty()) {
                                // Unfocused with text in the field, this icon runs the same search
                                // again. Unlike the IME action, it does not call
                                // keyboardController.
                                IconButton(onClick = {
                                    viewModel.searchForQuery(searchQuery.value)
                                    focusManager.clearFocus()
                                    loadingResults = true
                                }) {
                                    Icon(
                                        Icons.Default.Search,
                                        contentDescription = "Search",
                                    )
                                }
                            } else {
                                // Reached only when the field is unfocused and the query is empty.
                                // This icon is the one place that clears the shown results:
                                // tryEmit pushes an empty list into the flow, which removes the
                                // LazyColumn.
                                if (searchQuery.value.isEmpty()) {
                                    IconButton(onClick = {
                                        searchQuery.value = ""
                                        focusManager.clearFocus()
                                        loadingResults = false
                                        viewModel.searchResultsList.tryEmit(emptyList())
                                    }) {
                                        Icon(
                                            Icons.AutoMirrored.Filled.Send,
                                            contentDescription = "Search",
                                        )
                                    }
                                }
                            }
                        },
                        trailingIcon = {
                            if (loadingResults) {
                                // The spinner takes the place of the send icon for as long as
                                // loadingResults is true.
                                CircularProgressIndicator(modifier = Modifier.size(24.dp))
                            } else if (searchQuery.value.isNotEmpty()) {
                                // This icon sends the query but leaves focus and the keyboard as
                                // they are, so the leading icon stays on Cancel.
                                IconButton(onClick = {
                                    viewModel.searchForQuery(searchQuery.value)
                                    loadingResults = true
                                }) {
                                    Icon(
                                        Icons.AutoMirrored.Filled.Send,
                                        contentDescription = "Search",
                                    )
                                }
                            }
                        },
                    )
                }
            }
        }
    }
}


/**
 * Draws one list entry. An entry whose info_hash starts with "00000" is shown as a non-clickable
 * "No torrents found" row; every other entry is a tappable block showing name, size, seed and peer
 * counts, and category. The caller passes in the Context used to start the activity.
 */
@Composable
fun SearchResultItem(result: TorrentSearchResult, context: Context) {
    if (result.info_hash.startsWith("00000")) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = "No torrents found",
                modifier = Modifier.padding(start = 8.dp, end = 8.dp, bottom = 8.dp),
                style = MaterialTheme.typography.headlineSmall
            )
        }
    } else {
        // A tap builds an explicit Intent for PlaybackActivity. It carries the string from
        // Constants.getMagnetLinkForApiBay under the "magnetLink" extra, so the activity must read
        // that same key.
        return Box(
            modifier = Modifier
                .padding(start = 8.dp, end = 8.dp, bottom = 8.dp)
                .clickable(onClick = {
                    val intent =
                        Intent(context, PlaybackActivity::class.java)
                    intent.putExtra("magnetLink", Constants.getMagnetLinkForApiBay(result))
                    context.startActivity(intent)
                }),
        ) {
            Column(
                modifier = Modifier.padding(start = 8.dp, end = 8.dp, bottom = 8.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Row {
                    // Dots become spaces for display, so "Big.Buck.Bunny.1080p" reads "Big Buck
                    // Bunny 1080p". The stored name is not changed.
                    Text(
                        text = result.name.replace(".", " "),
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold
                    )
                }
                Spacer(modifier = Modifier.padding(2.dp))
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Size on the left, seeders and leechers on the right
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        // The size text comes straight from getReadableSize; SpaceBetween pushes
                        // the counts to the right edge.
                        Text(
                            text = result.getReadableSize(),
                            fontWeight = FontWeight.Bold
                        )
                        // Shows seeders as "seeds" and leechers as "peers", exactly as received
                        // from the result.
                        Text(
                            text = "${result.seeders} seeds, ${result.leechers} peers"
                        )
                    }
                    Spacer(modifier = Modifier.padding(2.dp))
                    // For example, a category string "video/hd_movies" becomes "video, hd movies"
                    // after the replaces, and then "Video, Hd Movies" after each space-separated
                    // word gets its first character title-cased.
                    Text(
                        // turn the category path into capitalized words separated by ", "
                        text = result.getReadableCategory().replace("/", ", ").replace("_", " ").split(" ").joinToString(" ") { it.replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() } },
                    )
                }
                // The divider closes each clickable entry, with 16.dp of space above it.
                Divider(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 16.dp, bottom = 0.dp)
                )
            }
        }
    }
}


/**
 * The sample's info hash does not start with "00000", so the preview shows the full clickable
 * layout rather than the "No torrents found" row.
 */
@Preview(showBackground = true)
@androidx.compose.runtime.Composable
fun SearchResultItemPreview() {
    val context = LocalContext.current
    SearchResultItem(
        result = TorrentSearchResult(
            "123",
            "Big Buck Bunny Full Video",
            "dhsudhiu4ydisydi64erf4",
            "45",
            "23",
            "2",
            1_073_741_824L,
            "SampleUser",
            "32434121",
            "",
            201,
            "tt456"
        ), context = context
    )
}

/**
 * Passes a fresh NavController and relies on the default viewModel() argument to get a
 * SearchScreenViewModel.
 */
@Preview(showBackground = true)
@Composable
fun SearchScreenPreview() {
    SearchScreen(rememberNavController())
}
