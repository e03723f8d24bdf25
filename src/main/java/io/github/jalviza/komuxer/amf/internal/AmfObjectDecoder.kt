/*
 * Decodes a class from an AMF object by walking the descriptor's elements in order and reporting
 * only those present in the object, or missing but required and nullable. For polymorphic values
 * the nested body goes to a new decoder that carries the same discriminator and descriptor. At the
 * end of the structure, object keys that match no element name are rejected unless unknown keys
 * are ignored.
 */
package io.github.jalviza.komuxer.amf.internal

import io.github.jalviza.komuxer.amf.Amf
import io.github.jalviza.komuxer.amf.AmfDecodingException
import io.github.jalviza.komuxer.amf.UnknownKeyException
import io.github.jalviza.komuxer.amf.elements.AmfElement
import io.github.jalviza.komuxer.amf.elements.containers.AmfObject
import kotlinx.serialization.descriptors.PolymorphicKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder

internal open class AmfObjectDecoder(
    amf: Amf,
    override val value: AmfObject,
    private val polyDiscriminator: String? = null,
    private val polyDescriptor: SerialDescriptor? = null
) : AbstractAmfDecoder(amf, value) {
    /**
     * Set for the element just returned when its key is absent, so decodeNotNullMark reports null
     * without looking the key up.
     */
    private var forceNull = false
    private var position = 0

    override fun decodeElementIndex(descriptor: SerialDescriptor): Int {
        while (position < descriptor.elementsCount) {
            // position advances before any return, so the next call resumes after this element;
            // index recovers the current one.
            val name = elementName(descriptor, position++)
            val index = position - 1
            // Cleared for every candidate so the flag from an earlier missing element cannot apply
            // to a present one.
            forceNull = false
            // absenceIsNull runs only for absent keys, so an absent optional element is skipped
            // and keeps its default value.
            if (value.containsKey(name)
                || absenceIsNull(descriptor, index)
            ) return index
        }
        return CompositeDecoder.DECODE_DONE
    }

    // A missing element that is required but nullable is decoded as null
    private fun absenceIsNull(descriptor: SerialDescriptor, index: Int): Boolean {
        val should = !descriptor.isElementOptional(index) && descriptor.getElementDescriptor(index).isNullable
        forceNull = should
        return should
    }

    /**
     * The base check is consulted only when the element is actually present.
     */
    override fun decodeNotNullMark(): Boolean = !forceNull && super.decodeNotNullMark()

    override fun elementName(descriptor: SerialDescriptor, index: Int): String = descriptor.getElementName(index)

    override fun currentElement(tag: String): AmfElement = value.getValue(tag)

    override fun beginStructure(descriptor: SerialDescriptor): CompositeDecoder {
        // Identity comparison with the polymorphic descriptor; the body found there must itself be
        // an AMF object.
        return if (descriptor === polyDescriptor) {
            val node = currentObject()
            if (node !is AmfObject) throw AmfDecodingException(
                "Expected ${AmfObject::class} as the serialized body of ${descriptor.serialName}, "
                        + "but had ${node::class}"
            )
            AmfObjectDecoder(amf, node, polyDiscriminator, polyDescriptor)
        } else super.beginStructure(descriptor)
    }

    override fun endStructure(descriptor: SerialDescriptor) {
        if (!configuration.ignoreUnknownKeys && descriptor.kind !is PolymorphicKind) {
            val keys = cachedSerialNames(descriptor)
            value.keys.forEach {
                // The discriminator key is allowed because it names the type rather than a field.
                if (!keys.contains(it) && it != polyDiscriminator) throw UnknownKeyException(it, value.toString())
            }
        }
    }
}
