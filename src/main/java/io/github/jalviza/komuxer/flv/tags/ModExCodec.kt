package io.github.jalviza.komuxer.flv.tags

import kotlinx.io.Sink
import kotlinx.io.Source

/**
 * Writes and reads the data of one ModEx type, which takes [size] bytes.
 */
interface ModExCodec<TType, TValue> {
    val type: TType
    val size: Int

    fun encode(output: Sink, value: TValue)

    fun decode(source: Source): ModEx<TType, TValue>
}
