/*
 * Represents an AMF0 string and picks its form by UTF-8 byte length. The short form uses the
 * STRING marker and a 2-byte length, the long form the LONG_STRING marker and a 4-byte length, and
 * the UTF-8 bytes follow either one. amf0StringFrom accepts either marker and reads the matching
 * length before the text.
 */
package io.github.jalviza.komuxer.amf.elements.primitives

import io.github.jalviza.komuxer.amf.elements.Amf0Type
import io.github.jalviza.komuxer.amf.elements.AmfPrimitive
import kotlinx.io.Sink
import kotlinx.io.Source
import kotlinx.io.readString
import kotlinx.io.writeString

public class AmfString(override val value: String) : AmfPrimitive<String>() {
    // Length prefix counts UTF-8 bytes, not characters
    private val byteLength: Int = value.encodeToByteArray().size

    /**
     * Marker plus a 2-byte or 4-byte prefix; "héllo" is 6 bytes and gives 9, while 70000 bytes
     * gives 70005.
     */
    override val size0: Int = if (byteLength < 65536) byteLength + 3 else byteLength + 5


    override val size3: Int
        get() = TODO("Not yet implemented")

    override fun write0(sink: Sink) {
        // 65535 is the largest length a 2-byte prefix holds; toShort above 32767 gives a negative
        // short with the same bits, which the reader masks back.
        if (byteLength < 65536) {
            sink.writeByte(Amf0Type.STRING.value)
            sink.writeShort(byteLength.toShort())
        } else {
            sink.writeByte(Amf0Type.LONG_STRING.value)
            sink.writeInt(byteLength)
        }
        sink.writeString(value)
    }

    override fun write3(sink: Sink) {
        TODO("Not yet implemented")
    }
}

public fun amf0StringFrom(source: Source): AmfString {
    val marker = source.readByte()
    require(marker == Amf0Type.STRING.value || marker == Amf0Type.LONG_STRING.value) { "Amf0String cannot read buffer because it's not STRING type" }
    // The short length prefix is unsigned
    return AmfString(source.readString(if (marker == Amf0Type.STRING.value) (source.readShort().toInt() and 0xFFFF).toLong() else source.readInt().toLong()))
}
