/*
 * Builds AMF0 values with the list and map extension helpers, writes them with write0 and compares
 * the raw bytes, then reads primitives back with the amf0*From readers. Every byte check goes
 * through bytes, which also asserts that an element's size0 matches the bytes it writes.
 */
package io.github.jalviza.komuxer

import io.github.jalviza.komuxer.amf.elements.AmfElement
import io.github.jalviza.komuxer.amf.elements.containers.AmfEcmaArray
import io.github.jalviza.komuxer.amf.elements.containers.AmfObject
import io.github.jalviza.komuxer.amf.elements.containers.AmfStrictArray
import io.github.jalviza.komuxer.amf.elements.extensions.add
import io.github.jalviza.komuxer.amf.elements.extensions.addAll
import io.github.jalviza.komuxer.amf.elements.extensions.put
import io.github.jalviza.komuxer.amf.elements.extensions.putAll
import io.github.jalviza.komuxer.amf.elements.primitives.AmfBoolean
import io.github.jalviza.komuxer.amf.elements.primitives.AmfNull
import io.github.jalviza.komuxer.amf.elements.primitives.AmfNumber
import io.github.jalviza.komuxer.amf.elements.primitives.AmfString
import io.github.jalviza.komuxer.amf.elements.primitives.AmfUndefined
import io.github.jalviza.komuxer.amf.elements.primitives.amf0BooleanFrom
import io.github.jalviza.komuxer.amf.elements.primitives.amf0NullFrom
import io.github.jalviza.komuxer.amf.elements.primitives.amf0NumberFrom
import io.github.jalviza.komuxer.amf.elements.primitives.amf0StringFrom
import kotlinx.io.Buffer
import kotlinx.io.readByteArray
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AmfValuesTest {
    /**
     * Writes the element into a fresh buffer and fails if the byte count differs from size0, so
     * each use doubles as a size check.
     */
    private fun bytes(element: AmfElement): ByteArray =
        Buffer().also { element.write0(it) }.readByteArray().also { assertEquals(element.size0, it.size) }

    @Test
    fun buildsAmf0ValuesFromKotlinValuesAndWritesTheirReportedSizes() {
        val list = mutableListOf<AmfElement>()
        // add and addAll convert plain Kotlin values, null included, to AMF elements, so the array
        // ends up with four elements.
        list.add(7)
        list.addAll(listOf(true, "ab", null))
        val array = AmfStrictArray(list)
        assertArrayEquals(
            byteArrayOf(0x0A, 0, 0, 0, 4, 0, 0x40, 0x1C, 0, 0, 0, 0, 0, 0, 1, 1, 2, 0, 2, 'a'.code.toByte(), 'b'.code.toByte(), 5),
            bytes(array),
        )

        val obj = AmfObject()
        obj.put("n", 1.5)
        // Nested Kotlin lists and maps given to putAll become an AmfStrictArray and an
        // AmfEcmaArray, as the next line checks.
        obj.putAll(mapOf("list" to listOf(1, 2), "map" to mapOf("k" to false), "u" to AmfUndefined.Default))
        assertTrue(obj["list"] is AmfStrictArray && obj["map"] is AmfEcmaArray)
        val encoded = bytes(obj)
        // The checks below rely on entries being written in insertion order, with "n" right after
        // the first byte and "u", put last, at the end.
        assertEquals(0x03.toByte(), encoded.first())
        // "n" key: two-byte length then the name, then the number
        assertArrayEquals(byteArrayOf(0, 1, 'n'.code.toByte(), 0), encoded.copyOfRange(1, 5))
        assertArrayEquals(byteArrayOf(0x06, 0, 0, 9), encoded.copyOfRange(encoded.size - 4, encoded.size))
        val ecma = bytes(obj["map"]!!)
        assertArrayEquals(byteArrayOf(0x08, 0, 0, 0, 1, 0, 1, 'k'.code.toByte(), 1, 0, 0, 0, 9), ecma)
    }

    @Test
    fun readsWrittenPrimitivesBack() {
        val long = "字".repeat(22_000) // 66,000 UTF-8 bytes: a long string
        val buffer = Buffer()
        // All five values are written back to back into one buffer, and the readers below must
        // take them in the same order, each consuming exactly its own bytes.
        listOf(AmfNumber(-2.25), AmfBoolean(true), AmfString("héllo"), AmfString(long), AmfNull())
            .forEach { bytes(it).let(buffer::write) }
        // "héllo" is 6 UTF-8 bytes because é takes two; adding one type byte and a two-byte length
        // gives 9.
        assertEquals(9, AmfString("héllo").size0)
        // 66,000 bytes do not fit a two-byte length, so the long string gets a four-byte length: 1
        // + 4 + 66,000 = 66,005.
        assertEquals(66_005, AmfString(long).size0)
        assertEquals(AmfNumber(-2.25), amf0NumberFrom(buffer))
        assertEquals(AmfBoolean(true), amf0BooleanFrom(buffer))
        assertEquals(AmfString("héllo"), amf0StringFrom(buffer))
        assertEquals(long, amf0StringFrom(buffer).value)
        assertTrue(amf0NullFrom(buffer) is AmfNull)
        // An exhausted buffer shows that no reader left bytes behind or read past its own value.
        assertTrue(buffer.exhausted())
    }

    @Test
    fun anyNonZeroBooleanByteReadsAsTrue() {
        // Two reads over four bytes: the test expects the first, whose value byte is 0x02, to read
        // true and the second, with 0x00, to read false.
        val buffer = Buffer().apply { write(byteArrayOf(0x01, 0x02, 0x01, 0x00)) }
        assertEquals(true, amf0BooleanFrom(buffer).value)
        assertEquals(false, amf0BooleanFrom(buffer).value)
    }
}
