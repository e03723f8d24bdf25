package io.github.jalviza.komuxer.amf.elements.containers

import io.github.jalviza.komuxer.amf.elements.Amf0Type
import io.github.jalviza.komuxer.amf.elements.AmfElement
import kotlinx.io.Sink
import kotlinx.io.writeString

public class AmfObject(private val elements: MutableMap<String, AmfElement> = LinkedHashMap()) : AmfElement(),
    MutableMap<String, AmfElement> by elements {
    /**
     * One marker byte, the properties, then the three-byte end (empty name and OBJECT_END); an empty
     * object is 4 bytes.
     */
    override val size0: Int
        get() = 1 + propertiesSize0(elements)

    override val size3: Int
        get() = TODO("Not yet implemented")

    override fun write0(sink: Sink) {
        sink.writeByte(Amf0Type.OBJECT.value)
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

/**
 * Each property is a two-byte name length, the UTF-8 name and the value; the list ends with an
 * empty name and the OBJECT_END marker.
 */
internal fun propertiesSize0(elements: Map<String, AmfElement>): Int =
    elements.entries.sumOf { 2 + it.key.encodeToByteArray().size + it.value.size0 } + 3

internal fun writeProperties0(sink: Sink, elements: Map<String, AmfElement>) {
    elements.forEach { (key, value) ->
        sink.writeShort(key.encodeToByteArray().size.toShort())
        sink.writeString(key)
        value.write0(sink)
    }
    sink.writeShort(0)
    sink.writeByte(Amf0Type.OBJECT_END.value)
}
