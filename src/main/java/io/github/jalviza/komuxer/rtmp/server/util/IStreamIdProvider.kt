/*
 * Contract for allocating, releasing and checking integer stream ids.
 */
package io.github.jalviza.komuxer.rtmp.server.util

interface IStreamIdProvider {
    fun create(): Int
    fun delete(streamId: Int)
    fun hasStreamId(streamId: Int): Boolean
}
