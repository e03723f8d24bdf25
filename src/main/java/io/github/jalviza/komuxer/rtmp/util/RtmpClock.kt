/*
 * Gives the milliseconds elapsed since a monotonic start mark as an Int. It can be reset to count
 * again from zero.
 */
package io.github.jalviza.komuxer.rtmp.util

import kotlin.time.TimeSource

interface RtmpClock {
    val nowInMs: Int
    fun reset()

    class Default : RtmpClock {
        private var startTimeMark = TimeSource.Monotonic.markNow()
        private var updateTimeMark = false

        override val nowInMs: Int
            get() {
                // The first read after reset moves the start mark and returns 0. Later reads
                // measure from that new mark.
                return if (updateTimeMark) {
                    startTimeMark = TimeSource.Monotonic.markNow()
                    updateTimeMark = false
                    0
                } else {
                    // toInt narrows the Long milliseconds to Int by keeping the low 32 bits.
                    startTimeMark.elapsedNow().inWholeMilliseconds.toInt()
                }
            }

        // The restart happens lazily on the next read of nowInMs.
        override fun reset() {
            updateTimeMark = true
        }
    }
}
