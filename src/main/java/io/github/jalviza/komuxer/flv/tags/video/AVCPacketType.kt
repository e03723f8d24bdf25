/*
 * AVC packet type byte of an FLV video tag body.
 */
package io.github.jalviza.komuxer.flv.tags.video

import io.github.jalviza.komuxer.flv.util.WithValue

enum class AVCPacketType(override val value: Byte) : WithValue<Byte> {
    SEQUENCE_HEADER(0x00),
    NALU(0x01),
    END_OF_SEQUENCE(0x02),
}
