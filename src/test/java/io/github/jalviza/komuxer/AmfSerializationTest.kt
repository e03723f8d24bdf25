/*
 * Round-trips @Serializable Kotlin classes through the Amf element tree. encodeToAmfElement maps
 * each property to an AMF element, decodeFromAmfElement rebuilds the object, and AmfConfiguration
 * changes how nulls and unknown keys are handled. The sample holds a nullable property, a list, a
 * map of nested objects and an enum, so each of these mappings is exercised.
 */
package io.github.jalviza.komuxer

import io.github.jalviza.komuxer.amf.Amf
import io.github.jalviza.komuxer.amf.AmfConfiguration
import io.github.jalviza.komuxer.amf.AmfDecodingException
import io.github.jalviza.komuxer.amf.UnknownKeyException
import io.github.jalviza.komuxer.amf.decodeFromAmfElement
import io.github.jalviza.komuxer.amf.elements.containers.AmfEcmaArray
import io.github.jalviza.komuxer.amf.elements.containers.AmfObject
import io.github.jalviza.komuxer.amf.elements.containers.AmfStrictArray
import io.github.jalviza.komuxer.amf.elements.primitives.AmfBoolean
import io.github.jalviza.komuxer.amf.elements.primitives.AmfNull
import io.github.jalviza.komuxer.amf.elements.primitives.AmfNumber
import io.github.jalviza.komuxer.amf.elements.primitives.AmfString
import io.github.jalviza.komuxer.amf.encodeToAmfElement
import kotlinx.io.Buffer
import kotlinx.serialization.Serializable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class AmfSerializationTest {
    enum class Kind { LIVE, RECORD }

    @Serializable
    data class Inner(val id: Long, val on: Boolean)

    @Serializable
    data class Sample(
        val name: String,
        val count: Int,
        val note: String?,
        val tags: List<String>,
        val extra: Map<String, Inner>,
        val kind: Kind = Kind.LIVE,
    )

    /**
     * kind is RECORD rather than its default LIVE, so a decode that fell back on the default would
     * not equal the sample.
     */
    private val sample = Sample("a", 3, null, listOf("x", "y"), mapOf("k" to Inner(9, true)), Kind.RECORD)

    @Test
    fun encodesSerializableObjectsToElementsAndBack() {
        val amf = Amf()
        val element = amf.encodeToAmfElement(sample) as AmfObject
        assertEquals(AmfString("a"), element["name"])
        /**
         * The Int count becomes AmfNumber(3.0), since AMF numbers are doubles.
         */
        assertEquals(AmfNumber(3.0), element["count"])
        assertTrue(element["note"] is AmfNull)
        assertEquals(AmfStrictArray(mutableListOf(AmfString("x"), AmfString("y"))), element["tags"])
        /**
         * The map becomes an ECMA array keyed by "k", while its Inner value becomes a nested
         * AmfObject.
         */
        val inner = (element["extra"] as AmfEcmaArray)["k"] as AmfObject
        assertEquals(AmfBoolean(true), inner["on"])
        /**
         * Enums are encoded by name as strings.
         */
        assertEquals(AmfString("RECORD"), element["kind"])
        /**
         * size0 must equal the number of bytes write0 actually produces.
         */
        assertEquals(element.size0.toLong(), Buffer().also { element.write0(it) }.size)
        assertEquals(sample, amf.decodeFromAmfElement<Sample>(element))
        assertEquals("z", amf.decodeFromAmfElement<String>(AmfString("z")))

        // Without explicit nulls the null key is left out, and its absence decodes as null.
        val compact = Amf(AmfConfiguration(explicitNulls = false))
        val withoutNull = compact.encodeToAmfElement(sample) as AmfObject
        assertFalse(withoutNull.containsKey("note"))
        assertEquals(sample, compact.decodeFromAmfElement<Sample>(withoutNull))
    }

    @Test
    fun unknownKeysFailUnlessIgnoredAndWrongShapesFail() {
        val element = Amf().encodeToAmfElement(sample) as AmfObject
        // The element is mutated in place, so the "other" key stays for the rest of the test.
        element["other"] = AmfBoolean(true)
        val error = assertThrows(UnknownKeyException::class.java) { Amf().decodeFromAmfElement<Sample>(element) }
        assertEquals("other", error.key)
        assertEquals(sample, Amf(AmfConfiguration(ignoreUnknownKeys = true)).decodeFromAmfElement<Sample>(element))

        // ignoreUnknownKeys stays on here so the leftover "other" key is not the cause; the
        // failure comes from tags holding a string where a list is expected.
        element["tags"] = AmfString("x")
        assertThrows(AmfDecodingException::class.java) {
            Amf(AmfConfiguration(ignoreUnknownKeys = true)).decodeFromAmfElement<Sample>(element)
        }
    }
}
