// A stand-in for the Cast framework (com.google.android.gms.cast.framework): there is no cast
// device here, so the shared CastContext reports none until a test's own call of connectDevice()
// connects one, which starts a CastSession and reports CastState.CONNECTED to the listeners.
package com.google.android.gms.cast.framework

import android.content.Context
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor

class CastContext private constructor() {
    private val castStateListeners = CopyOnWriteArrayList<CastStateListener>()
    val sessionManager = SessionManager()

    fun addCastStateListener(listener: CastStateListener) {
        castStateListeners.add(listener)
    }

    fun removeCastStateListener(listener: CastStateListener) {
        castStateListeners.remove(listener)
    }

    /** Test hook: connects a device, as a user picking one in the route chooser would. */
    fun connectDevice() {
        sessionManager.currentCastSession = CastSession()
        castStateListeners.forEach { it.onCastStateChanged(CastState.CONNECTED) }
    }

    companion object {
        private val instance by lazy { CastContext() }

        @JvmStatic
        fun getSharedInstance(context: Context, executor: Executor): Task<CastContext> = Tasks.forResult(instance)
    }
}

object CastState {
    const val CONNECTED = 4
}

fun interface CastStateListener {
    fun onCastStateChanged(castState: Int)
}

class SessionManager {
    var currentCastSession: CastSession? = null
        internal set
}

class CastSession {
    val remoteMediaClient: RemoteMediaClient? = RemoteMediaClient()
}
