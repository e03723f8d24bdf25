package io.github.jalviza.komuxer.avutil.util

import kotlinx.io.Buffer
import kotlinx.io.Sink
import kotlinx.io.readByteArray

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

internal fun PacketWriter.readBuffer() = Buffer().also { write(it) }

internal fun PacketWriter.readByteArray() = readBuffer().readByteArray()
