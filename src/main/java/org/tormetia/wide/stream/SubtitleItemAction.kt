package org.tormetia.wide.stream

// No-op action used by the subtitle item.
internal object SubtitleItemAction : () -> Unit {

    /**
     * Does nothing; calling it has no effect on any state.
     */
    override fun invoke() {}
}
