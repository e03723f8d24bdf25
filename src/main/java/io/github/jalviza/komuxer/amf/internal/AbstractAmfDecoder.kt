/*
 * Implements kotlinx.serialization decoding over an AmfElement tree that is already built. A
 * composite element call pushes the element's name as a tag, runs the primitive or nested decode,
 * then trims the tag stack back. A primitive decode pops the top tag and asks the subclass,
 * through currentElement, for the child under it. beginStructure gives each nested list, map or
 * object a new decoder over the child element, so each decoder walks only one level.
 */
package io.github.jalviza.komuxer.amf.internal

import io.github.jalviza.komuxer.amf.Amf
import io.github.jalviza.komuxer.amf.AmfConfiguration
import io.github.jalviza.komuxer.amf.AmfDecodingException
import io.github.jalviza.komuxer.amf.elements.AmfElement
import io.github.jalviza.komuxer.amf.elements.AmfPrimitive
import io.github.jalviza.komuxer.amf.elements.primitives.AmfNull
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.modules.SerializersModule
import java.util.concurrent.ConcurrentHashMap

/**
 * Decodes a value from an [AmfElement] tree. The tag of an element is its own name only; a nested
 * structure is read by a decoder of its own, chosen by kind.
 */
internal abstract class AbstractAmfDecoder(
    protected val amf: Amf,
    open val value: AmfElement,
) : Decoder, CompositeDecoder {
    /**
     * Stack of pending element names, whose top is the element the next decode reads; when it is
     * empty, the decoder's own value is meant.
     */
    private val tags = ArrayList<String>()

    protected val configuration: AmfConfiguration
        get() = amf.configuration

    override val serializersModule: SerializersModule
        get() = amf.serializersModule

    protected open fun elementName(descriptor: SerialDescriptor, index: Int): String =
        descriptor.getElementName(index)

    protected fun pushTag(tag: String) {
        tags.add(tag)
    }

    /**
     * Turns a tag into the child element; each subclass decides what a tag means, for instance a
     * list index written as text.
     */
    protected abstract fun currentElement(tag: String): AmfElement

    /**
     * The element under the current tag, or the whole value when no tag is pending.
     */
    protected fun currentObject(): AmfElement = tags.lastOrNull()?.let { currentElement(it) } ?: value

    /**
     * Pops the pending tag and unwraps the primitive, with the cast on T checked at run time
     * because T is reified. A non-primitive, or a Boolean where a Double is asked for, throws
     * AmfDecodingException. A tag must be pending, since removeAt on an empty stack throws.
     */
    private inline fun <reified T> decodeValue(): T {
        val element = currentElement(tags.removeAt(tags.lastIndex))
        return (element as? AmfPrimitive<*>)?.value as? T
            ?: throw AmfDecodingException("Expected ${T::class.simpleName} but had $element")
    }

    /**
     * Only peeks, so the decodeNull or value decode that follows still finds the tag.
     */
    override fun decodeNotNullMark(): Boolean = currentObject() !is AmfNull

    override fun decodeNull(): Nothing? {
        // Pops the tag that the null mark peeked at, if any, so the null element is consumed like
        // any other value.
        tags.removeLastOrNull()
        return null
    }

    override fun decodeBoolean(): Boolean = decodeValue()
    /**
     * AMF numbers are doubles, so the small integer types go through toInt first: 300.0 becomes
     * the Byte 44 (300 mod 256), and 3.9 becomes 3.
     */
    override fun decodeByte(): Byte = decodeValue<Double>().toInt().toByte()
    override fun decodeShort(): Short = decodeValue<Double>().toInt().toShort()
    override fun decodeInt(): Int = decodeValue<Double>().toInt()
    /**
     * Converted straight to Long so values beyond the Int range are kept.
     */
    override fun decodeLong(): Long = decodeValue<Double>().toLong()
    override fun decodeFloat(): Float = decodeValue<Double>().toFloat()
    override fun decodeDouble(): Double = decodeValue()
    /**
     * single throws unless the string holds exactly one character.
     */
    override fun decodeChar(): Char = decodeValue<String>().single()
    override fun decodeString(): String = decodeValue()
    /**
     * Enums are read by entry name; a name the descriptor lacks gives
     * CompositeDecoder.UNKNOWN_NAME instead of an exception here.
     */
    override fun decodeEnum(enumDescriptor: SerialDescriptor): Int = enumDescriptor.getElementIndex(decodeString())
    /**
     * An inline value is decoded by this decoder, under the tag that decodeInlineElement pushed.
     */
    override fun decodeInline(descriptor: SerialDescriptor): Decoder = this

    /**
     * The node is only peeked here; the enclosing tagged call removes its tag once the nested
     * decode returns.
     */
    override fun beginStructure(descriptor: SerialDescriptor): CompositeDecoder {
        val node = currentObject()
        return when (descriptor.kind) {
            // Each nested decoder takes a specific element type, for lists an AmfStrictArray, and
            // expect throws when the node has another type.
            StructureKind.LIST -> AmfListDecoder(amf, node.expect(descriptor))
            StructureKind.MAP -> AmfMapDecoder(amf, node.expect(descriptor))
            else -> AmfObjectDecoder(amf, node.expect(descriptor))
        }
    }

    private inline fun <reified T : AmfElement> AmfElement.expect(descriptor: SerialDescriptor): T =
        this as? T ?: throw AmfDecodingException(
            "Expected ${T::class} as the serialized body of ${descriptor.serialName}, but had ${this::class}"
        )

    /**
     * Nothing to finish, because the nested decoder is simply dropped.
     */
    override fun endStructure(descriptor: SerialDescriptor) = Unit

    // The element's tag is dropped once it is decoded, whatever the decoding consumed.
    private fun <T> tagged(descriptor: SerialDescriptor, index: Int, block: () -> T): T {
        // Trimming back to this depth handles every case. A primitive decode has already popped
        // the tag, so the loop does nothing. beginStructure only peeked, and an inline element
        // pushed an extra tag, so the loop removes whatever is left.
        val depth = tags.size
        pushTag(elementName(descriptor, index))
        return block().also { while (tags.size > depth) tags.removeAt(tags.lastIndex) }
    }

    override fun decodeBooleanElement(descriptor: SerialDescriptor, index: Int): Boolean =
        tagged(descriptor, index) { decodeBoolean() }
    override fun decodeByteElement(descriptor: SerialDescriptor, index: Int): Byte =
        tagged(descriptor, index) { decodeByte() }
    override fun decodeShortElement(descriptor: SerialDescriptor, index: Int): Short =
        tagged(descriptor, index) { decodeShort() }
    override fun decodeIntElement(descriptor: SerialDescriptor, index: Int): Int =
        tagged(descriptor, index) { decodeInt() }
    override fun decodeLongElement(descriptor: SerialDescriptor, index: Int): Long =
        tagged(descriptor, index) { decodeLong() }
    override fun decodeFloatElement(descriptor: SerialDescriptor, index: Int): Float =
        tagged(descriptor, index) { decodeFloat() }
    override fun decodeDoubleElement(descriptor: SerialDescriptor, index: Int): Double =
        tagged(descriptor, index) { decodeDouble() }
    override fun decodeCharElement(descriptor: SerialDescriptor, index: Int): Char =
        tagged(descriptor, index) { decodeChar() }
    override fun decodeStringElement(descriptor: SerialDescriptor, index: Int): String =
        tagged(descriptor, index) { decodeString() }

    /**
     * The pushed tag is popped by the primitive decode of the inline value that follows.
     */
    override fun decodeInlineElement(descriptor: SerialDescriptor, index: Int): Decoder {
        pushTag(elementName(descriptor, index))
        return this
    }

    /**
     * The nested serializer runs with this element's tag on top, so its first decode or
     * beginStructure finds this element.
     */
    override fun <T> decodeSerializableElement(
        descriptor: SerialDescriptor, index: Int, deserializer: DeserializationStrategy<T>, previousValue: T?
    ): T = tagged(descriptor, index) { decodeSerializableValue(deserializer) }

    override fun <T : Any> decodeNullableSerializableElement(
        descriptor: SerialDescriptor, index: Int, deserializer: DeserializationStrategy<T?>, previousValue: T?
    ): T? = tagged(descriptor, index) { decodeNullableSerializableValue(deserializer) }
}

/**
 * One cache shared by all decoders and threads; entries are never removed.
 */
private val serialNames = ConcurrentHashMap<SerialDescriptor, Set<String>>()

/**
 * The element names of [descriptor], computed once per descriptor.
 */
internal fun cachedSerialNames(descriptor: SerialDescriptor): Set<String> =
    serialNames.getOrPut(descriptor) { (0 until descriptor.elementsCount).mapTo(HashSet()) { descriptor.getElementName(it) } }
