package io.github.jalviza.komuxer.avutil.util

import kotlinx.io.Sink

/**
 * Abstract representation of data that can be written to [Sink] instances.
 *
 * @see Sink
 */
public abstract class PacketWriter {
    /**
     * Write packet data to a given [Sink].
     */
    public abstract fun write(output: Sink)
}
