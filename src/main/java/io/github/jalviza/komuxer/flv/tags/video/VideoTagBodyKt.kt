@file:JvmName("VideoTagBodyKt")

package io.github.jalviza.komuxer.flv.tags.video

import io.github.jalviza.komuxer.kotlinxio.sources.ByteArrayBackedRawSource

/**
 * Wraps the array without copying it here; the size is fixed at creation, so later changes to the
 * array length cannot apply.
 */
fun RawVideoTagBody(data: ByteArray): RawVideoTagBody = RawVideoTagBody(ByteArrayBackedRawSource(data), data.size)
