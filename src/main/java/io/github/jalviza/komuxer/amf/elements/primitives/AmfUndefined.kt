/*
 * Models the AMF0 undefined value, encoded as just the UNDEFINED marker byte. Its Default
 * companion is itself an AmfUndefined and serves as a shared ready instance.
 */
package io.github.jalviza.komuxer.amf.elements.primitives

import io.github.jalviza.komuxer.amf.elements.Amf0Type
import io.github.jalviza.komuxer.amf.elements.AmfElement
import kotlinx.io.Sink

public open class AmfUndefined : AmfElement() {
    override val size0: Int = 1

    public companion object Default : AmfUndefined()

    override val size3: Int
        get() = TODO("Not yet implemented")

    override fun write0(sink: Sink) {
        sink.writeByte(Amf0Type.UNDEFINED.value)
    }

    override fun write3(sink: Sink) {
        TODO("Not yet implemented")
    }

    override fun toString(): String {
        return "undefined"
    }
}
