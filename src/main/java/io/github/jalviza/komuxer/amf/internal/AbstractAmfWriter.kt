/*
 * Implements kotlinx.serialization encoding that builds an AmfElement tree instead of bytes. A
 * primitive encodeXxxElement call stores its value straight under the element name. A serializable
 * element first pushes its name as a tag, which the next primitive put or beginStructure pops.
 * beginStructure creates a child writer whose consumer files the finished element under that
 * popped name in this writer. At the top level, where no tag is pending, the consumer is this
 * writer's nodeConsumer.
 */
package io.github.jalviza.komuxer.amf.internal

import io.github.jalviza.komuxer.amf.Amf
import io.github.jalviza.komuxer.amf.elements.AmfElement
import io.github.jalviza.komuxer.amf.elements.primitives.AmfBoolean
import io.github.jalviza.komuxer.amf.elements.primitives.AmfNull
import io.github.jalviza.komuxer.amf.elements.primitives.AmfNumber
import io.github.jalviza.komuxer.amf.elements.primitives.AmfString
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.modules.SerializersModule

/**
 * Encodes a value into an [AmfElement] tree. Each element is put under its own name only (no
 * parent prefix); a nested structure gets a writer of its own, chosen by kind, that hands its
 * finished element to [nodeConsumer] when the structure ends.
 */
public abstract class AbstractAmfWriter(
    protected val amf: Amf,
    private val nodeConsumer: (AmfElement) -> Unit,
) : Encoder, CompositeEncoder {
    /**
     * Names pushed by encodeSerializableElement, encodeNullableSerializableElement and
     * encodeInlineElement, each waiting for the value that will be stored under it.
     */
    private val tags = ArrayList<String>()

    override val serializersModule: SerializersModule
        get() = amf.serializersModule

    protected open fun elementName(descriptor: SerialDescriptor, index: Int): String =
        descriptor.getElementName(index)

    protected abstract fun putElement(key: String, element: AmfElement)

    /**
     * The element this writer has built so far; endStructure passes it to nodeConsumer.
     */
    protected abstract fun getCurrent(): AmfElement

    // Without a pending tag the element is the whole encoded value.
    private fun put(element: AmfElement) {
        // For example, after encodeSerializableElement pushes the name "id", encodeInt(5) pops it
        // and stores AmfNumber(5.0) under "id"; with no tag pending, that number would be the
        // whole result.
        if (tags.isEmpty()) nodeConsumer(element) else putElement(tags.removeAt(tags.lastIndex), element)
    }

    /**
     * The name is used directly and no tag is pushed, so the tag stack is left unchanged.
     */
    private fun put(descriptor: SerialDescriptor, index: Int, element: AmfElement) =
        putElement(elementName(descriptor, index), element)

    override fun encodeNull(): Unit = put(AmfNull.Default)
    override fun encodeBoolean(value: Boolean): Unit = put(AmfBoolean(value))
    /**
     * Every numeric type becomes a double, so a Long above 2^53 can lose precision: 2^53 + 1 is
     * stored as 2^53.
     */
    override fun encodeByte(value: Byte): Unit = put(AmfNumber(value.toDouble()))
    override fun encodeShort(value: Short): Unit = put(AmfNumber(value.toDouble()))
    override fun encodeInt(value: Int): Unit = put(AmfNumber(value.toDouble()))
    override fun encodeLong(value: Long): Unit = put(AmfNumber(value.toDouble()))
    override fun encodeFloat(value: Float): Unit = put(AmfNumber(value.toDouble()))
    override fun encodeDouble(value: Double): Unit = put(AmfNumber(value))
    override fun encodeChar(value: Char): Unit = put(AmfString(value.toString()))
    override fun encodeString(value: String): Unit = put(AmfString(value))
    /**
     * Enums are written by entry name, which is the form decodeEnum reads back.
     */
    override fun encodeEnum(enumDescriptor: SerialDescriptor, index: Int): Unit =
        put(AmfString(enumDescriptor.getElementName(index)))

    /**
     * An inline value shares this writer and the pending tag, so the primitive it encodes pops
     * that tag.
     */
    override fun encodeInline(descriptor: SerialDescriptor): Encoder = this

    override fun beginStructure(descriptor: SerialDescriptor): CompositeEncoder {
        // The tag is popped here so it cannot pair with a later value of this writer; the closure
        // keeps it for the child's result.
        val tag = tags.removeLastOrNull()
        // The child calls this consumer from its own endStructure, which puts the finished element
        // into this writer under the tag.
        val consumer = if (tag == null) nodeConsumer else fun(element: AmfElement) { putElement(tag, element) }
        return when (descriptor.kind) {
            StructureKind.LIST -> AmfListWriter(amf, consumer)
            StructureKind.MAP -> AmfMapWriter(amf, consumer)
            else -> AmfWriter(amf, consumer)
        }
    }

    /**
     * Runs on the writer that beginStructure returned, so the finished child element reaches its
     * parent, or the top level, through that writer's consumer.
     */
    override fun endStructure(descriptor: SerialDescriptor) {
        nodeConsumer(getCurrent())
    }

    override fun encodeBooleanElement(descriptor: SerialDescriptor, index: Int, value: Boolean): Unit =
        put(descriptor, index, AmfBoolean(value))
    override fun encodeByteElement(descriptor: SerialDescriptor, index: Int, value: Byte): Unit =
        put(descriptor, index, AmfNumber(value.toDouble()))
    override fun encodeShortElement(descriptor: SerialDescriptor, index: Int, value: Short): Unit =
        put(descriptor, index, AmfNumber(value.toDouble()))
    override fun encodeIntElement(descriptor: SerialDescriptor, index: Int, value: Int): Unit =
        put(descriptor, index, AmfNumber(value.toDouble()))
    override fun encodeLongElement(descriptor: SerialDescriptor, index: Int, value: Long): Unit =
        put(descriptor, index, AmfNumber(value.toDouble()))
    override fun encodeFloatElement(descriptor: SerialDescriptor, index: Int, value: Float): Unit =
        put(descriptor, index, AmfNumber(value.toDouble()))
    override fun encodeDoubleElement(descriptor: SerialDescriptor, index: Int, value: Double): Unit =
        put(descriptor, index, AmfNumber(value))
    override fun encodeCharElement(descriptor: SerialDescriptor, index: Int, value: Char): Unit =
        put(descriptor, index, AmfString(value.toString()))
    override fun encodeStringElement(descriptor: SerialDescriptor, index: Int, value: String): Unit =
        put(descriptor, index, AmfString(value))

    /**
     * The inline value's primitive encode pops this tag.
     */
    override fun encodeInlineElement(descriptor: SerialDescriptor, index: Int): Encoder {
        tags.add(elementName(descriptor, index))
        return this
    }

    override fun <T> encodeSerializableElement(
        descriptor: SerialDescriptor, index: Int, serializer: SerializationStrategy<T>, value: T
    ) {
        // The serializer either encodes a primitive, whose put pops the tag, or begins a
        // structure, which pops it as well.
        tags.add(elementName(descriptor, index))
        encodeSerializableValue(serializer, value)
    }

    override fun <T : Any> encodeNullableSerializableElement(
        descriptor: SerialDescriptor, index: Int, serializer: SerializationStrategy<T>, value: T?
    ) {
        // A null value goes through encodeNull, which pops the tag and stores AmfNull.Default
        // under the name.
        tags.add(elementName(descriptor, index))
        encodeNullableSerializableValue(serializer, value)
    }
}
