/*
 * Lets plain values be put into a string-keyed element map by wrapping each through
 * AmfElementFactory.build first.
 */
package io.github.jalviza.komuxer.amf.elements.extensions

import io.github.jalviza.komuxer.amf.elements.AmfElement
import io.github.jalviza.komuxer.amf.elements.AmfElementFactory

public fun MutableMap<String, AmfElement>.put(key: String, value: Any?): AmfElement? {
    return this.put(key, AmfElementFactory.build(value))
}

public fun MutableMap<String, AmfElement>.putAll(from: Map<out String, Any?>) {
    // The whole input is converted before inserting, so if a build call throws, the map is left
    // unchanged.
    return this.putAll(from.map { (k, v) -> k to AmfElementFactory.build(v) }.toMap())
}
