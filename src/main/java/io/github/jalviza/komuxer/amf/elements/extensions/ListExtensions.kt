/*
 * Lets plain Kotlin values be added to an element list by wrapping each through
 * AmfElementFactory.build before the normal list add runs.
 */
package io.github.jalviza.komuxer.amf.elements.extensions

import io.github.jalviza.komuxer.amf.elements.AmfElement
import io.github.jalviza.komuxer.amf.elements.AmfElementFactory

public fun MutableList<AmfElement>.add(value: Any?): Boolean {
    return this.add(AmfElementFactory.build(value))
}

public fun MutableList<AmfElement>.addAll(values: List<Any?>): Boolean {
    return this.addAll(values.map { AmfElementFactory.build(it) })
}
