/*
 * Stores and reads one integer, the last saved version code, in a private SharedPreferences file
 * used by all three helpers.
 */
package org.tormetia.wide

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

private const val PREFS_NAME = "app_prefs"
private const val KEY_LAST_VERSION_CODE = "last_version_code"

fun getSharedPreferences(context: Context): SharedPreferences {
    return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
}
fun saveCurrentVersionCode(context: Context, versionCode: Int) {
    getSharedPreferences(context).edit { putInt(KEY_LAST_VERSION_CODE, versionCode) }
}

/**
 * Returns -1 until saveCurrentVersionCode has been called.
 */
fun getLastVersionCode(context: Context): Int {
    return getSharedPreferences(context).getInt(KEY_LAST_VERSION_CODE, -1)
}
