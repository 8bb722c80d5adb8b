package org.tormetia.wide

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * The producer is optional; nothing is looked up until this object is invoked.
 */
class CreationExtrasProvider(private val extrasProducer: (() -> CreationExtras)?,
                             private val activity: ComponentActivity) : () -> CreationExtras {
    // Falls back to the activity's default extras when there is no producer or it yields null
    override fun invoke() = extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
}
