/*
 * Decodes a single AMF primitive by pushing one fixed tag at construction, so every read resolves
 * to the wrapped value.
 */
package io.github.jalviza.komuxer.amf.internal

import io.github.jalviza.komuxer.amf.Amf
import io.github.jalviza.komuxer.amf.elements.AmfElement
import io.github.jalviza.komuxer.amf.elements.AmfPrimitive
import kotlinx.serialization.descriptors.SerialDescriptor

internal class AmfPrimitiveDecoder(
    amf: Amf,
    override val value: AmfPrimitive<*>
) : AbstractAmfDecoder(amf, value) {

    init {
        pushTag("primitive")
    }

    override fun currentElement(tag: String): AmfElement {
        // === compares references, so the exact literal pushed in init must come back.
        require(tag === "primitive") { "This input can only handle primitives with 'primitive' tag" }
        return value
    }

    /**
     * Every call reports index 0 and never DECODE_DONE.
     */
    override fun decodeElementIndex(descriptor: SerialDescriptor): Int = 0
}
