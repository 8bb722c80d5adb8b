/*
 * Shows one Compose alert dialog asking whether to send a pending crash report, and ACRA's
 * CrashReportDialogHelper does the sending or discarding. The helper is built from the intent that
 * launched the activity. Each way out of the dialog calls sendCrash or cancelReports before
 * finish, so no report is left undecided. The greeting composable and its preview do not depend on
 * the activity.
 */
package org.tormetia.wide

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import org.acra.dialog.CrashReportDialogHelper
import org.tormetia.wide.ui.theme.SandTheme

class CrashReportingActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created before setContent so all the click and dismiss lambdas below share one helper
        // tied to this launch intent.
        val helper = CrashReportDialogHelper(this, intent)
        enableEdgeToEdge()
        setContent {
            SandTheme {
                // Back presses and taps outside reach onDismissRequest, which discards the reports
                // the same way the close icon does; Report sends with null for both sendCrash
                // arguments, so no user comment or email is attached.
                AlertDialog(
                    onDismissRequest = {
                        helper.cancelReports()
                        finish()
                    },
                    confirmButton = {
                        Button(onClick = {
                            helper.sendCrash(null, null)
                            finish()
                        }) {
                            Text("Report")
                        }
                    },
                    dismissButton = {
                        IconButton(onClick = {
                            helper.cancelReports()
                            finish()
                        }) {
                            Icon(Icons.Default.Close, contentDescription = "close")
                        }
                    },
                    title = {
                        Text("Report?")
                    },
                    text = {
                        Text("Do you want to report this crash?")
                    }
                )
            }
        }
    }
}

@Composable
fun Greeting(name: String, modifier: Modifier = Modifier) {
    // For example, "Android" renders as "Hello Android!".
    Text(
        text = "Hello $name!",
        modifier = modifier
    )
}

/**
 * Runs only in the IDE preview, wrapped in SandTheme so it uses the app's theme.
 */
@Preview(showBackground = true)
@Composable
fun GreetingPreview() {
    SandTheme {
        Greeting("Android")
    }
}
