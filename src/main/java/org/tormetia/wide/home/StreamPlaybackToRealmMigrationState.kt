package org.tormetia.wide.home

sealed class StreamPlaybackToRealmMigrationState {
    data object MigrationNotInitialized : StreamPlaybackToRealmMigrationState()
    data object MigrationAvailable : StreamPlaybackToRealmMigrationState()
    data object MigrationBegin : StreamPlaybackToRealmMigrationState()
    data class MigrationProgress(val progress: Int) : StreamPlaybackToRealmMigrationState()
    data class MigrationEnd(val success: Boolean) : StreamPlaybackToRealmMigrationState()
    data object MigrationCancelled : StreamPlaybackToRealmMigrationState()
    data object MigrationDone : StreamPlaybackToRealmMigrationState()
}
