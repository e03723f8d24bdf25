package io.github.jalviza.komuxer.flv.tags.video

import io.github.jalviza.komuxer.amf.AmfVersion
import kotlinx.io.RawSource
import kotlinx.io.Sink

/**
 * A video body that is already encoded: [size] bytes read from [source].
 */
class RawVideoTagBody(private val source: RawSource, private val size: Int) : VideoTagBody {
    override fun encode(output: Sink, amfVersion: AmfVersion) {
        output.write(source, size.toLong())
    }

    override fun getSize(amfVersion: AmfVersion): Int = size

    override fun asRawSource(amfVersion: AmfVersion): RawSource = source

    override fun close() {
        source.close()
    }
}
