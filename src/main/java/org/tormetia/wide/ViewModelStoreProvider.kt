/*
 * Returns the activity's ViewModel store, read from the activity on each call
 */
package org.tormetia.wide

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProvider(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke() = activity.viewModelStore
}
