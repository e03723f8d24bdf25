/*
 * Represents an AMF0 number as a Double, encoded as the NUMBER marker followed by the 8-byte
 * double. amf0NumberFrom checks the marker and then reads the double back.
 */
package io.github.jalviza.komuxer.amf.elements.primitives

import io.github.jalviza.komuxer.amf.elements.Amf0Type
import io.github.jalviza.komuxer.amf.elements.AmfPrimitive
import kotlinx.io.Sink
import kotlinx.io.Source
import kotlinx.io.readDouble
import kotlinx.io.writeDouble

public class AmfNumber(override val value: Double) : AmfPrimitive<Double>() {
    /**
     * One marker byte plus eight bytes for the big-endian IEEE 754 double.
     */
    override val size0: Int = 9

    override val size3: Int
        get() = TODO("Not yet implemented")

    override fun write0(sink: Sink) {
        sink.writeByte(Amf0Type.NUMBER.value)
        sink.writeDouble(value)
    }

    override fun write3(sink: Sink) {
        TODO("Not yet implemented")
    }
}

public fun amf0NumberFrom(source: Source): AmfNumber {
    // The marker byte is consumed even when it does not match.
    require(source.readByte() == Amf0Type.NUMBER.value) { "Amf0Number cannot read buffer because it's not NUMBER type" }
    return AmfNumber(source.readDouble())
}
