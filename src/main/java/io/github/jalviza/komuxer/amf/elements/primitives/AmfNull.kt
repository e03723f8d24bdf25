/*
 * Models the AMF0 null value, whose whole encoding is the single NULL marker byte. amf0NullFrom
 * checks and consumes that byte and returns a new instance.
 */
package io.github.jalviza.komuxer.amf.elements.primitives

import io.github.jalviza.komuxer.amf.elements.Amf0Type
import io.github.jalviza.komuxer.amf.elements.AmfElement
import kotlinx.io.Sink
import kotlinx.io.Source

public open class AmfNull() : AmfElement() {
    override val size0: Int = 1

    /**
     * The companion extends the class itself, so AmfNull.Default, or AmfNull used as an
     * expression, is a shared ready instance.
     */
    public companion object Default : AmfNull()

    override val size3: Int
        get() = TODO("Not yet implemented")

    override fun write0(sink: Sink) {
        sink.writeByte(Amf0Type.NULL.value)
    }

    override fun write3(sink: Sink) {
        TODO("Not yet implemented")
    }

    override fun toString(): String {
        return "null"
    }
}

public fun amf0NullFrom(source: Source): AmfNull {
    require(source.readByte() == Amf0Type.NULL.value) { "Amf0Null cannot read buffer because it's not NULL type" }
    // Returns a fresh object rather than Default, so a parsed value is not identical to Default.
    return AmfNull()
}
