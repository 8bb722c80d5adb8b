/*
 * Calls stopForegroundService with the context and then exitApp with the activity; when the
 * activity is null, neither call happens.
 */
package org.tormetia.wide.download

import android.app.Activity
import android.content.Context

internal class ExitAppAction(private val activity: Activity?, private val context: Context) : () -> Unit {

    override fun invoke() {
        if (activity != null) {
            stopForegroundService(context)
            exitApp(activity)
        }
    }
}
