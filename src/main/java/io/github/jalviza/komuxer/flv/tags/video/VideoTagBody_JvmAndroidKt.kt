@file:JvmName("VideoTagBody_JvmAndroidKt")

package io.github.jalviza.komuxer.flv.tags.video

import io.github.jalviza.komuxer.kotlinxio.sources.ByteBufferBackedRawSource
import java.nio.ByteBuffer

/**
 * Creates a raw video body backed by the remaining bytes of [body].
 */
fun RawVideoTagBody(body: ByteBuffer): RawVideoTagBody=RawVideoTagBody(
    ByteBufferBackedRawSource(
        body
    ),
    body.remaining()
)
