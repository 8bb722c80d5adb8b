/*
 * Builds the usual ExoPlayer renderers but switches the text renderer to legacy decoding. The
 * renderer then decodes subtitle samples itself instead of expecting them to have been parsed
 * during extraction.
 */
package org.tormetia.wide.stream

import android.content.Context
import android.os.Looper
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.text.TextOutput
import androidx.media3.exoplayer.text.TextRenderer
import com.google.common.collect.Iterables
import java.util.ArrayList

class LegacyTextRenderersFactory(context: Context) : DefaultRenderersFactory(context) {
    override fun buildTextRenderers(
        context: Context,
        output: TextOutput,
        outputLooper: Looper,
        extensionRendererMode: Int,
        out: ArrayList<Renderer>,
    ) {
        // super must run first so that out contains the text renderer. Iterables.getLast throws on
        // an empty list, and the cast fails if the last entry is not a TextRenderer.
        super.buildTextRenderers(context, output, outputLooper, extensionRendererMode, out)
        (Iterables.getLast(out) as TextRenderer).experimentalSetLegacyDecodingEnabled(true)
    }
}
