/*
 * Represents an AMF0 boolean, written as the BOOLEAN marker and one value byte of 1 or 0.
 * amf0BooleanFrom checks the marker before reading the value.
 */
package io.github.jalviza.komuxer.amf.elements.primitives

import io.github.jalviza.komuxer.amf.elements.Amf0Type
import io.github.jalviza.komuxer.amf.elements.AmfPrimitive
import kotlinx.io.Sink
import kotlinx.io.Source

public class AmfBoolean(override val value: Boolean) : AmfPrimitive<Boolean>() {
    /**
     * One marker byte plus one value byte.
     */
    override val size0: Int = 2

    override val size3: Int
        get() = TODO("Not yet implemented")

    override fun write0(sink: Sink) {
        sink.writeByte(Amf0Type.BOOLEAN.value)
        sink.writeByte(if (value) 1 else 0)
    }

    override fun write3(sink: Sink) {
        TODO("Not yet implemented")
    }
}

public fun amf0BooleanFrom(source: Source): AmfBoolean {
    // The marker byte is consumed before the check, so on a mismatch it is already gone from the
    // source when IllegalArgumentException is thrown.
    require(source.readByte() == Amf0Type.BOOLEAN.value) { "Amf0Boolean cannot read buffer because it's not BOOLEAN type" }
    // Any non-zero value byte reads as true.
    return AmfBoolean(source.readByte() != 0.toByte())
}
