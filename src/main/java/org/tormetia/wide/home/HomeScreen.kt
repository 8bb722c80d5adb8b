/*
 * Builds the app's home screen: a list of recent streams, or an empty-state hint when there are
 * none, plus dialogs for entering a magnet link, clearing recent streams and migrating old stream
 * data. HomeScreen collects StateFlows from HomeScreenViewModel and PlaybackViewModel, and local
 * remembered flags decide which dialog is composed. A magnet link is checked with
 * isValidMagnetLink in MagnetInputDialog, then StreamInitViewDialog starts the stream. The
 * playback view model's videoUrl then comes back through HomeScreen as streamUrl and is shown with
 * a copy button. Migration states from the view model are turned into local flags that choose the
 * prompt, progress or result dialog.
 */
package org.tormetia.wide.home

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import java.util.regex.Pattern
import org.tormetia.wide.Constants
import org.tormetia.wide.R
import org.tormetia.wide.stream.PlaybackViewModel
import org.tormetia.wide.stream.RequestNotificationPermissions
import org.tormetia.wide.stream.StreamInitView

/**
 * Root composable of the home route. Both view models default to viewModel(), so callers in the
 * same owner share the instances that other screens get.
 */
@Composable
fun HomeScreen(
    navController: NavHostController,
    homeScreenViewModel: HomeScreenViewModel = viewModel(),
    playbackViewModel: PlaybackViewModel = viewModel()
) {

    // showDialog opens the magnet dialog, and showDesktopDialog picks its desktop mode. They are
    // set and cleared together by the buttons and the dialog's dismiss handler.
    val showDialog = remember { mutableStateOf(false) }
    val showDesktopDialog = remember { mutableStateOf(false) }
    val showClearRecentDialog = remember { mutableStateOf(false) }
    // Collected as State, so each new list recomposes the screen. Whether it is empty decides the
    // layout, the clear button and the list or hint.
    val torrentInfoDataList = homeScreenViewModel.torrentInfoDataList.collectAsState()
    val streamPlaybackToRealmMigrationState =
        homeScreenViewModel.streamPlaybackToRealmMigrationState.collectAsState()
    // Set only inside the migration when block below. Whether the prompt dialog shows is read from
    // it.
    val showMigrationPrompt = remember { mutableStateOf(false) }
    // A persisted opt-out from the view model. While it is true, the migration prompt stays hidden
    // even when a migration is available.
    val isDontShowAgainChecked =
        homeScreenViewModel.isMigrationNotShowAgainSelected.collectAsState()
    val isMigrationBeginning = remember { mutableStateOf(false) }
    // A percentage from MigrationProgress. It keeps its last value between states, so a retried
    // migration starts by showing the old number until new progress arrives.
    val migrationProgress = remember { mutableIntStateOf(0) }
    val isMigrationEnded = remember { mutableStateOf(false) }
    val isMigrationSuccessful = remember { mutableStateOf(false) }
    // Once true, it hides both the progress and result dialogs. Nothing in this screen sets it
    // back to false, so it lasts as long as this composition.
    val isMigrationDone = remember { mutableStateOf(false) }
    // Filled by the playback view model once a stream is ready. It is handed to the magnet dialog,
    // which shows it only after Generate was pressed.
    val streamUrl = playbackViewModel.videoUrl.collectAsState()

    RequestNotificationPermissions()
    Scaffold(
        floatingActionButton = {
            Column(
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.End
            ) {
                // The desktop button sets both flags, so the magnet dialog opens with its tutorial
                // steps and the StreamInitView dialog already flagged to show.
                FloatingActionButton(
                    onClick = {
                        // Show magnet input dialog with desktop streaming steps
                        showDialog.value = true
                        showDesktopDialog.value = true
                    },
                    content = {
                        Icon(
                            painter = painterResource(R.drawable.ic_desktop),
                            contentDescription = "Play on Desktop"
                        )
                    }
                )
                // The plain stream button clears the desktop flag, so the same dialog opens in its
                // normal mode with no tutorial.
                FloatingActionButton(
                    onClick = {
                        // Show magnet input dialog
                        showDialog.value = true
                        showDesktopDialog.value = false
                    },
                    content = {
                        Icon(
                            painter = painterResource(R.drawable.ic_play),
                            contentDescription = "Stream"
                        )
                    }
                )
            }
        }
    ) { innerPadding ->
        Column(
            modifier = if (torrentInfoDataList.value.isEmpty()) {
                // With no recent streams, the column fills the height and centres its content. The
                // title and hint then sit mid-screen.
                Modifier.fillMaxHeight()
            } else {
                // Padding with no arguments adds zero padding. With a non-empty list the column
                // just wraps its content from the top.
                Modifier.padding()
            },
            verticalArrangement = if (torrentInfoDataList.value.isEmpty()) {
                Arrangement.Center
            } else {
                Arrangement.Top
            },
            horizontalAlignment = Alignment.Start,
        ) {
            // Only the Scaffold's top inset is applied, here to the title row. The bottom inset
            // from innerPadding is not used anywhere.
            Row(
                modifier = Modifier
                    .padding(start = 16.dp, top = innerPadding.calculateTopPadding(), end = 16.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = "Stream",
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.headlineLarge
                )
                // The clear button appears only when there is something to clear, matching the
                // list branch below.
                if (torrentInfoDataList.value.isNotEmpty())
                    IconButton(
                        onClick = {
                            showClearRecentDialog.value = true
                        },
                        content = {
                            Icon(
                                painter = painterResource(R.drawable.ic_clear),
                                contentDescription = "Clear recently streamed data"
                            )
                        }
                    )
            }
            if (torrentInfoDataList.value.isNotEmpty()) {
                LazyColumn {
                    // HomeScreenLazyListContent returns a function that is invoked with this
                    // LazyListScope as its argument, so it adds the items to this LazyColumn.
                    HomeScreenLazyListContent(
                        torrentInfoDataList,
                        playbackViewModel,
                        homeScreenViewModel
                    )(this)
                }
            } else {
                Text(
                    text = "Find your recently watched streams here. To start a new stream, simply add a magnet link.",
                    modifier = Modifier.padding(16.dp),
                    fontWeight = FontWeight.Light,
                    style = MaterialTheme.typography.labelMedium
                )
            }
        }
        // The dialog is composed only while the flag is true. Closing it drops its remembered
        // link, error and loading state, so each opening starts empty.
        if (showDialog.value) {
            // Dismissing clears both flags. Without that, the desktop flag would linger and be
            // read the next time the plain button opens the dialog.
            MagnetInputDialog(
                onDismiss = {
                    showDialog.value = false
                    showDesktopDialog.value = false
                },
                userWantsToStreamOnDesktop = showDesktopDialog.value,
                tutorialSteps = if (showDesktopDialog.value) {
                    // Only desktop mode gets tutorial steps. The empty list in the other branch is
                    // never rendered, because the dialog shows the steps only in desktop mode.
                    Constants.DESKTOP_STREAMING_TUTORIAL_STEPS_LIST
                } else {
                    emptyList()
                },
                streamUrl = streamUrl.value,
                playbackViewModel = playbackViewModel,
                context = LocalContext.current
            )
        }
        if (showClearRecentDialog.value) {
            // Uses the default clear-recent text. The action is given the view model and the flag.
            ConfirmationDialog(
                onConfirm = ClearRecentAction(homeScreenViewModel, showClearRecentDialog),
                onDismiss = { showClearRecentDialog.value = false }
            )
        }
        // Runs on each recomposition and copies the current migration state into the remembered
        // flags. A state that only carries data leaves the other flags as earlier states set them.
        // For example, Begin, then Progress(42), then End(success = true) shows a progress dialog
        // at 42% and then the success dialog.
        when (val migrationNotificationState = streamPlaybackToRealmMigrationState.value) {

            // A cancelled migration hides the prompt without touching the progress or result
            // flags.
            StreamPlaybackToRealmMigrationState.MigrationCancelled -> {
                showMigrationPrompt.value = false
            }

            // The prompt is still subject to the don't-show-again check below.
            StreamPlaybackToRealmMigrationState.MigrationAvailable -> {
                showMigrationPrompt.value = true
            }

            // Setting beginning true and ended false switches from the prompt to the progress
            // dialog. It also hides an earlier result dialog, as when Retry starts a new run.
            StreamPlaybackToRealmMigrationState.MigrationBegin -> {
                showMigrationPrompt.value = false
                isMigrationBeginning.value = true
                isMigrationEnded.value = false
            }

            is StreamPlaybackToRealmMigrationState.MigrationEnd -> {
                // The success flag is read only by the result dialog, which shows because ended is
                // now true and beginning is false.
                isMigrationSuccessful.value = migrationNotificationState.success
                isMigrationEnded.value = true
                isMigrationBeginning.value = false
            }

            is StreamPlaybackToRealmMigrationState.MigrationProgress -> {
                // Only the number changes. The beginning and ended flags keep the values Begin
                // gave them, so the progress dialog stays up.
                migrationProgress.intValue = migrationNotificationState.progress
            }

            // Done hides the prompt, and through isMigrationDone it also hides any progress or
            // result dialog.
            StreamPlaybackToRealmMigrationState.MigrationDone -> {
                showMigrationPrompt.value = false
                isMigrationDone.value = true
            }

            else -> Unit
        }
        // Shown only while the view model reports the migration is available and the collected
        // opt-out value is false. Ticking the box hands the choice to setMigrationDontShowAgain.
        if (showMigrationPrompt.value && !isDontShowAgainChecked.value)
            ConfirmationDialogWithDontShowAgain(
                onConfirm = MigrateStreamPlaybackAction(homeScreenViewModel),
                onDismiss = CancelMigrationAction(homeScreenViewModel),
                text = "Stream data from previous app versions needs to be migrated. The process may take a few minutes to complete, and the app should remain open on this screen during the process. Would you like to start the migration now?",
                onDontShowAgainChecked = {
                    homeScreenViewModel.setMigrationDontShowAgain(it)
                }
            )
        // Everything in this block depends on the migration not being marked done. After
        // MigrationDone, neither dialog can appear again.
        if (!isMigrationDone.value) {
            // Begin sets beginning=true and ended=false, and End sets the reverse. So this
            // progress dialog and the result dialog below never show together.
            if (isMigrationBeginning.value && !isMigrationEnded.value) {
                // The empty dismiss handler and empty button slots mean back presses and outside
                // taps do nothing. The dialog closes only when the migration state moves on.
                AlertDialog(
                    onDismissRequest = {},
                    confirmButton = {},
                    dismissButton = {},
                    title = {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start
                        ) {
                            // Treats the stored progress as a percentage, so 42 becomes 0.42 of a
                            // full 360-degree sweep.
                            BeautifulCircularProgressIndicator(
                                modifier = Modifier.padding(end = 8.dp),
                                progress = ((migrationProgress.intValue / 100f)),
                                strokeWidth = 2.dp,
                                indicatorColor = MaterialTheme.colorScheme.primary,
                                trackColor = MaterialTheme.colorScheme.tertiary,
                                strokeCap = StrokeCap.Round,
                                sweepAngle = 360f
                            )
                            Text(text = "Migration in progress ${migrationProgress.intValue}%")
                        }
                    },
                    text = {
                        Text("Please keep the app open on this screen until the migration is complete.")
                    }
                )
            }
            // Both flags are checked, so a MigrationEnd that arrives before any MigrationBegin
            // still shows the result once ended is true.
            if (isMigrationEnded.value && !isMigrationBeginning.value) {
                // On success, tapping outside and pressing Done both run the same
                // SetMigrationDoneAction.
                if (isMigrationSuccessful.value) {
                    AlertDialog(
                        onDismissRequest = SetMigrationDoneAction(homeScreenViewModel),
                        confirmButton = {
                            Button(onClick = SetMigrationDoneAction(homeScreenViewModel)) {
                                Text(text = "Done")
                            }
                        },
                        dismissButton = {},
                        title = {
                            Text(text = "Migration Complete")
                        },
                        text = {
                            Text("Your previous stream data has been successfully migrated to our latest database.")
                        }
                    )
                } else {
                    // On failure, tapping outside and Cancel both call
                    // markStreamPlaybackToRealmMigrationComplete, while Retry runs the migration
                    // action again.
                    AlertDialog(
                        onDismissRequest = {
                            homeScreenViewModel.markStreamPlaybackToRealmMigrationComplete()
                        },
                        confirmButton = {
                            Button(onClick = MigrateStreamPlaybackAction(homeScreenViewModel)) {
                                Text(text = "Retry")
                            }
                        },
                        title = {
                            Text(text = "Migration Failed")
                        },
                        dismissButton = {
                            Button(onClick = {
                                homeScreenViewModel.markStreamPlaybackToRealmMigrationComplete()
                            }) {
                                Text(text = "Cancel")
                            }
                        },
                        text = { Text("This process will resume later when you restart the app") }
                    )
                }
            }
        }
    }
}

/**
 * A generic OK/Cancel dialog. Tapping outside runs the same handler as Cancel, and the default
 * text fits the clear-recent use.
 */
@Composable
fun ConfirmationDialog(
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    text: String = "Would you like to clear all your recent streams?"
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(onClick = onConfirm) { Text("OK") }
        },
        dismissButton = {
            Button(onClick = onDismiss) { Text("Cancel") }
        },
        title = { Text(text = "Confirm") },
        text = { Text(text = text) },
    )
}

/**
 * The OK and Cancel buttons live in the text slot, on the same row as the checkbox, and the
 * confirm and dismiss slots are left empty. The title is always "Migration", whatever text is
 * passed.
 */
@Composable
fun ConfirmationDialogWithDontShowAgain(
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    text: String = "Would you like to clear all your recent streams?",
    onDontShowAgainChecked: (Boolean) -> Unit,
) {
    // Remembered only while the dialog is composed, so the box starts unchecked each time the
    // dialog appears. The persisted value reaches the caller only through onDontShowAgainChecked.
    var dontShowAgain by remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        dismissButton = {},
        title = { Text(text = "Migration") },
        text = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(text = text)
                Spacer(modifier = Modifier.height(16.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The local state is updated first and the same value is then passed on,
                        // so the checkbox and the callback always agree. Unticking reports false
                        // as well.
                        Checkbox(
                            checked = dontShowAgain,
                            onCheckedChange = {
                                dontShowAgain = it
                                onDontShowAgainChecked(dontShowAgain)
                            }
                        )
                        Text(text = "Don't show again")
                    }
                    // The buttons sit at the end of the row, opposite the checkbox, because the
                    // outer row spaces its children apart.
                    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                        Button(onClick = onDismiss) { Text("Cancel") }
                        Spacer(modifier = Modifier.width(8.dp))
                        Button(onClick = onConfirm) { Text("OK") }
                    }
                }
            }
        }
    )
}

/**
 * Collects and checks a magnet link, then starts the stream through StreamInitViewDialog. The
 * resulting stream URL arrives back through the streamUrl parameter on a later recomposition.
 */
@Composable
fun MagnetInputDialog(
    onDismiss: () -> Unit,
    userWantsToStreamOnDesktop: Boolean,
    tutorialSteps: List<TutorialStep>,
    streamUrl: String,
    playbackViewModel: PlaybackViewModel,
    context: Context
) {
    // Holds the raw text even when it is invalid, so the field shows exactly what was typed or
    // pasted.
    var magnetLink by remember { mutableStateOf("") }
    var errorMessage by remember { mutableStateOf("") }
    val clipboardManager = LocalClipboardManager.current
    // Starts false and nothing in this dialog changes it. It is passed on to StreamInitViewDialog.
    val keepFilesAfterStream = remember { mutableStateOf(false) }
    // In desktop mode this starts true, but the init dialog also needs isLoading. It therefore
    // still waits for the Open In External Player button.
    val showStreamInitViewDialog = remember { mutableStateOf(userWantsToStreamOnDesktop) }
    // Becomes true on a valid submit. It hides the submit button, allows the stream URL to show
    // and gates the init dialog. It is never reset while this dialog stays open.
    val isLoading = remember { mutableStateOf(false) }

    // Hides only the init dialog. isLoading stays true, so the stream URL can still be shown and
    // copied afterwards.
    fun dismissStreamInitView() {
        showStreamInitViewDialog.value = false
    }

    // Updates the link and shows an error when it isn't a valid magnet link
    fun setTextAndError(link: String) {
        // Both branches store the link, and only the error message differs. Deleting every
        // character therefore shows the invalid-link error, while the clear icon in the field
        // resets the error to empty.
        if (isValidMagnetLink(link)) {
            magnetLink = link
            errorMessage = ""
        } else {
            magnetLink = link
            errorMessage = "Invalid Magnet Link provided"
        }
    }

    // Closing the dialog also resets the playback view model, so a later dialog does not start
    // with this session's stream URL.
    AlertDialog(onDismissRequest = {
        onDismiss()
        playbackViewModel.resetState()
    },
        confirmButton = {
            IconButton(
                onClick = {
                    // perform close operation
                    onDismiss()
                    playbackViewModel.resetState()
                },
                content = {
                    Icon(
                        painter = painterResource(R.drawable.ic_clear),
                        contentDescription = "Cancel stream"
                    )
                }
            )
            IconButton(
                onClick = {
                    // Perform paste operation
                    setTextAndError(clipboardManager.getText()?.text ?: "")
                },
                content = {
                    Icon(
                        painter = painterResource(R.drawable.ic_paste),
                        contentDescription = "Paste from Clipboard"
                    )
                }
            )
            Spacer(modifier = Modifier.width(8.dp))
            if (!isLoading.value) {
                // Hidden once a stream is being started, so a second press cannot start another
                // StreamInitView.
                Button(
                    onClick = {
                        when {
                            // Checked before the pattern, so an empty field gets its own message
                            // rather than the generic invalid one.
                            magnetLink.isEmpty() -> {
                                errorMessage = "Magnet link can't be empty."
                            }

                            // The same check as setTextAndError. It runs again on submit, where it
                            // replaces any earlier message.
                            !isValidMagnetLink(magnetLink) -> {
                                errorMessage = "Magnet link is invalid"
                            }

                            else -> {
                                // Perform generate operation
                                showStreamInitViewDialog.value = true
                                // Together with the flag above, this composes StreamInitViewDialog
                                // on the next recomposition.
                                isLoading.value = true
                            }
                        }
                    },
                    content = {
                        Text(text = if (userWantsToStreamOnDesktop) "Open In External Player" else "Generate")
                    }
                )
            }
        },
        title = {
            Text(
                text = if (userWantsToStreamOnDesktop) "Stream torrents on desktop"
                else "Stream Torrent"
            )
        },
        text = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The steps are drawn only in desktop mode, above the link field.
                if (userWantsToStreamOnDesktop) {
                    TutorialStepsWithControls(tutorialSteps)
                }
                // Every edit goes through setTextAndError, so validation runs on each keystroke
                // and on paste.
                OutlinedTextField(
                    value = magnetLink,
                    onValueChange = {
                        setTextAndError(it)
                    },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(text = "Magnet Link") },
                    trailingIcon = {
                        if (magnetLink.isNotEmpty())
                            IconButton(
                                onClick = {
                                    magnetLink = ""
                                    errorMessage = ""
                                },
                                content = {
                                    Icon(
                                        painter = painterResource(R.drawable.ic_clear),
                                        contentDescription = "Clear magnet link"
                                    )
                                }
                            )
                    },
                    maxLines = 3,
                    shape = RoundedCornerShape(8.dp)
                )
                // An empty string means no error, so clearing errorMessage is how both the clear
                // icon and a valid link hide this text.
                if (errorMessage.isNotEmpty())
                    Text(
                        text = errorMessage,
                        modifier = Modifier.padding(top = 8.dp),
                        color = Color.Red
                    )
                if (isLoading.value) {
                    // The URL stays hidden until the playback view model publishes a non-empty one
                    // after the stream was started from this dialog.
                    if (streamUrl.isNotEmpty()) {
                        TextWithCopyButton(
                            streamUrl,
                            Modifier
                                .fillMaxWidth()
                                .padding(16.dp)
                        )
                    }
                }
                // StreamInitViewDialog is placed inside this dialog's text column, and
                // dismissStreamInitView removes it without closing the magnet dialog.
                if (isLoading.value && showStreamInitViewDialog.value)
                    StreamInitViewDialog(
                        magnetLink = magnetLink,
                        keepFilesAfterStream = keepFilesAfterStream.value,
                        playbackViewModel = playbackViewModel,
                        onDismiss = { dismissStreamInitView() }
                    )
            }
        }
    )
}

/**
 * Hosts StreamInitView in a full-width card. usePlatformDefaultWidth = false lets the card span
 * the screen, with only the Box's 8 dp side padding.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StreamInitViewDialog(
    magnetLink: String,
    keepFilesAfterStream: Boolean,
    playbackViewModel: PlaybackViewModel,
    onDismiss: () -> Unit,
) {
    // The empty dismiss handler means taps outside do nothing. The back button is the only way out
    // here, besides StreamInitView's own onDismiss.
    BasicAlertDialog(
        onDismissRequest = { },
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        Box(
            modifier = Modifier.padding(start = 8.dp, end = 8.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            ElevatedCard {
                // Back resets the playback view model before closing the dialog. The magnet dialog
                // then no longer receives a stream URL for the abandoned stream.
                BackHandler {
                    playbackViewModel.resetState()
                    onDismiss()
                }
                // StreamInitView starts the stream itself. Without an activity its exits reset the
                // stream and close only this dialog; once the stream is ready it sets videoUrl,
                // which the magnet dialog shows.
                StreamInitView(
                    magnetLink = magnetLink,
                    streamFileIndex = -1,
                    viewModel = playbackViewModel,
                    activity = null,
                    keepFilesAfterStream = if (keepFilesAfterStream) 1 else -1,
                    onDismiss = onDismiss
                )
            }
        }
    }
}

/**
 * Accepts text that starts with "magnet:?" and has an xt=urn:btih: parameter followed by 32 to 64
 * ASCII letters or digits. That value must end the string or be followed by "&". For example,
 * "magnet:?dn=a&xt=urn:btih:" plus 40 letters or digits, then "&tr=x", matches, while the same
 * text with 31 characters after btih: does not. The prefix is case-sensitive, so "MAGNET:?" fails.
 */
fun isValidMagnetLink(link: String): Boolean {
    val magnetPattern =
        "^magnet:\\?(.*&)?xt=urn:btih:[a-zA-Z0-9]{32,64}(&.*)?$" // Match magnet link structure
    // The pattern is compiled again on every call. This function runs on each keystroke in the
    // magnet field.
    val pattern = Pattern.compile(magnetPattern)
    val matcher = pattern.matcher(link)
    // Because the pattern is anchored with ^ and $, find() here succeeds only when the whole
    // string fits the pattern.
    return matcher.find()
}
