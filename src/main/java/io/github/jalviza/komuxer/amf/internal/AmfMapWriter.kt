/*
 * Collects a map into an AMF ECMA array by treating incoming elements as alternating keys and
 * values. A key is held until the next element arrives, which is then stored under it.
 */
package io.github.jalviza.komuxer.amf.internal

import io.github.jalviza.komuxer.amf.Amf
import io.github.jalviza.komuxer.amf.elements.AmfElement
import io.github.jalviza.komuxer.amf.elements.containers.AmfEcmaArray
import io.github.jalviza.komuxer.amf.elements.primitives.AmfString

internal class AmfMapWriter(
    amf: Amf,
    nodeConsumer: (AmfElement) -> Unit
) : AmfWriter(amf, nodeConsumer) {
    /**
     * True while the next element must be a key; every putElement call flips it.
     */
    private var isKey = true
    private lateinit var tag: String

    override fun putElement(key: String, element: AmfElement) {
        if (isKey) {
            // Only string keys are accepted because entries are stored under String keys.
            if (element !is AmfString) throw UnsupportedOperationException("ECMA Map key must be a string")
            tag = element.value
            isKey = false
        } else {
            // A repeated key replaces the earlier value.
            content[tag] = element
            isKey = true
        }
    }

    override fun getCurrent(): AmfEcmaArray = AmfEcmaArray(content)
}
