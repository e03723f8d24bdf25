package io.github.jalviza.komuxer.amf.elements

import kotlinx.io.Sink

/**
 * A value that can be written in AMF0 or AMF3 form. Open to subclasses in the primitives and
 * containers packages.
 */
public abstract class AmfElement {
    /**
     * Number of bytes [write0] writes.
     */
    public abstract val size0: Int

    /**
     * Number of bytes [write3] writes.
     */
    public abstract val size3: Int

    public abstract fun write0(sink: Sink)

    public abstract fun write3(sink: Sink)
}
