package org.tormetia.wide.stream

// No-op action used by the preview.
internal object AddSubtitleViewPreviewAction : () -> Unit {

    /**
     * Does nothing, so the preview can render without a real dismiss handler.
     */
    override fun invoke() {}
}
