package io.github.jalviza.komuxer.amf.elements

import io.github.jalviza.komuxer.amf.elements.containers.AmfEcmaArray
import io.github.jalviza.komuxer.amf.elements.containers.AmfStrictArray
import io.github.jalviza.komuxer.amf.elements.primitives.AmfBoolean
import io.github.jalviza.komuxer.amf.elements.primitives.AmfNull
import io.github.jalviza.komuxer.amf.elements.primitives.AmfNumber
import io.github.jalviza.komuxer.amf.elements.primitives.AmfString

public object AmfElementFactory {
    /**
     * Maps a plain Kotlin value to its element: null, Boolean, any Number (as a double), String,
     * List (strict array) and Map (ECMA array, keys as strings). Elements pass through unchanged.
     */
    public fun build(value: Any?): AmfElement = when (value) {
        null -> AmfNull.Default
        is AmfElement -> value
        is Boolean -> AmfBoolean(value)
        is Number -> AmfNumber(value.toDouble())
        is String -> AmfString(value)
        is List<*> -> AmfStrictArray(value.mapTo(ArrayList()) { build(it) })
        is Map<*, *> -> AmfEcmaArray(value.entries.associateTo(LinkedHashMap()) { (k, v) -> k.toString() to build(v) })
        else -> throw IllegalArgumentException("Unsupported AMF value type: ${value::class}")
    }
}
