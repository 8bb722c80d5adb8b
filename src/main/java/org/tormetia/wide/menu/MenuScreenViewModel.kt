/*
 * Looks up the app's version name once, on an IO coroutine started at construction, and publishes
 * it through a read-only state flow that reads empty until that lookup completes.
 */
package org.tormetia.wide.menu

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class MenuScreenViewModel(application: Application) : AndroidViewModel(application) {
    private val _versionName = MutableStateFlow("")
    val versionName: StateFlow<String> = _versionName

    init {
        viewModelScope.launch(Dispatchers.IO) {
            val packageInfo =
                application.packageManager.getPackageInfo(application.packageName, 0)
            val version = packageInfo.versionName
            // A null version name is stored as an empty string, so observers never see null.
            _versionName.value = version ?: ""
        }
    }
}
