/*
 * Holds an AMF0 ECMA array as a mutable map of names to elements and writes it as a marker, the
 * entry count and the same property list an object uses. The map interface is delegated to the
 * wrapped map, so edits through it go straight into what write0 emits, and the map's iteration
 * order is the order on the wire.
 */
package io.github.jalviza.komuxer.amf.elements.containers

import io.github.jalviza.komuxer.amf.elements.Amf0Type
import io.github.jalviza.komuxer.amf.elements.AmfElement
import kotlinx.io.Sink

public class AmfEcmaArray(private val elements: MutableMap<String, AmfElement> = LinkedHashMap()) : AmfElement(),
    MutableMap<String, AmfElement> by elements {
    /**
     * One marker byte, a four-byte entry count, the properties and the three-byte end; an empty
     * array is 8 bytes.
     */
    override val size0: Int
        get() = 5 + propertiesSize0(elements)

    override val size3: Int
        get() = TODO("Not yet implemented")

    override fun write0(sink: Sink) {
        sink.writeByte(Amf0Type.ECMA_ARRAY.value)
        // The count is written as a four-byte big-endian int, matching the 4 bytes that size0 adds
        // beyond the marker.
        sink.writeInt(elements.size)
        writeProperties0(sink, elements)
    }

    override fun write3(sink: Sink) {
        TODO("Not yet implemented")
    }

    override fun equals(other: Any?): Boolean {
        return elements == other
    }

    override fun hashCode(): Int {
        return elements.hashCode()
    }

    override fun toString(): String {
        return elements.entries.joinToString(", ", "{", "}") { "${it.key}: ${it.value}" }
    }
}
