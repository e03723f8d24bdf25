/*
 * Hands out increasing integer stream ids starting at 3 and records each one as in use until it is
 * deleted.
 */
package io.github.jalviza.komuxer.rtmp.server.util

class DefaultStreamIdProvider : IStreamIdProvider {
    private var nextStreamId = 3
    private val usedStreamIds: MutableSet<Int> = mutableSetOf()

    override fun create(): Int {
        // Post-increment returns the current value and then advances it, so the first call gives 3
        // and the next gives 4. Ids are never reused.
        val newStreamId = nextStreamId++
        usedStreamIds.add(newStreamId)
        return newStreamId
    }

    override fun hasStreamId(streamId: Int): Boolean {
        return true
    }

    override fun delete(streamId: Int) {
        usedStreamIds.remove(streamId)
    }

}
