/*
 * Runs JUnit tests for four parts of the muxer: converting Annex B or length-prefixed video into
 * AVCC from several input types, writing raw video tag bodies, round-tripping the nanosecond
 * timestamp offset codec, and parsing an HEVC VPS. The three private helpers let the AVCC cases
 * share one assertion that checks both the bytes and the reported length.
 */
package io.github.jalviza.komuxer

import io.github.jalviza.komuxer.amf.AmfVersion
import io.github.jalviza.komuxer.avutil.hevc.ProfileTierLevel
import io.github.jalviza.komuxer.avutil.hevc.VideoParameterSets
import io.github.jalviza.komuxer.avutil.util.transformToAVCC
import io.github.jalviza.komuxer.flv.tags.video.RawVideoTagBody
import io.github.jalviza.komuxer.flv.tags.video.VideoModExCodec
import io.github.jalviza.komuxer.flv.tags.video.VideoPacketModExType
import io.github.jalviza.komuxer.kotlinxio.sources.ByteArrayBackedRawSource
import java.nio.ByteBuffer
import kotlinx.io.Buffer
import kotlinx.io.RawSource
import kotlinx.io.readByteArray
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class VideoTest {
    /**
     * Each Int is narrowed with toByte, so literals above 0x7F such as 0xFF can be written
     * unsigned.
     */
    private fun bytes(vararg values: Int) = ByteArray(values.size) { values[it].toByte() }

    /**
     * transferFrom reads the source until it is exhausted.
     */
    private fun drain(source: RawSource): ByteArray = Buffer().also { it.transferFrom(source) }.readByteArray()

    /**
     * transformToAVCC returns the converted source paired with its byte count, and both must
     * match.
     */
    private fun assertAvcc(expected: ByteArray, result: Pair<RawSource, Int>) {
        assertEquals(expected.size, result.second)
        assertArrayEquals(expected, drain(result.first))
    }

    @Test
    fun turnsAnnexBNalUnitsIntoAvcc() {
        // AVCC form: a 4-byte big-endian length (3) before the 3-byte NAL unit 0x65 1 2; 4-byte
        // and 3-byte start codes must both become this prefix, and input that is already AVCC must
        // pass through unchanged.
        val avcc = bytes(0, 0, 0, 3, 0x65, 1, 2)
        assertAvcc(avcc, bytes(0, 0, 0, 1, 0x65, 1, 2).transformToAVCC())
        assertAvcc(avcc, bytes(0, 0, 1, 0x65, 1, 2).transformToAVCC())
        assertAvcc(avcc, avcc.transformToAVCC())
        assertAvcc(avcc, Buffer().apply { write(bytes(0, 0, 0, 1, 0x65, 1, 2)) }.transformToAVCC())
        // A bare NAL unit has no start code, so its length 3 is passed in explicitly.
        assertAvcc(avcc, ByteArrayBackedRawSource(bytes(0x65, 1, 2)).transformToAVCC(3))
        // A ByteBuffer is read from its position, not from index 0.
        assertAvcc(avcc, ByteBuffer.wrap(bytes(9, 9, 0, 0, 1, 0x65, 1, 2)).position(2).transformToAVCC())
        // Reading from position 4 skips the start code and leaves already length-prefixed data,
        // which must come out unchanged.
        assertAvcc(avcc, ByteBuffer.wrap(bytes(0, 0, 0, 1, 0, 0, 0, 3, 0x65, 1, 2)).position(4).transformToAVCC())
    }

    @Test
    fun writesRawVideoTagBodies() {
        val body = RawVideoTagBody(bytes(0x17, 1, 0, 0, 0))
        // For AMF0 the size equals the raw byte count, since the body is written as given.
        assertEquals(5, body.getSize(AmfVersion.AMF0))
        val output = Buffer()
        body.encode(output, AmfVersion.AMF0)
        assertArrayEquals(bytes(0x17, 1, 0, 0, 0), output.readByteArray())
        val fromBuffer = RawVideoTagBody(ByteBuffer.wrap(bytes(0x27, 1, 2)))
        assertEquals(3, fromBuffer.getSize(AmfVersion.AMF0))
        assertArrayEquals(bytes(0x27, 1, 2), drain(fromBuffer.asRawSource(AmfVersion.AMF0)))
        fromBuffer.close()
    }

    @Test
    fun encodesAndDecodesTheNanosecondTimestampOffset() {
        val codec = VideoModExCodec.timestampOffsetNano
        val buffer = Buffer()
        codec.encode(buffer, 0x123456)
        codec.encode(buffer, 0x01000005)
        // Each value takes a fixed codec.size bytes, so two writes fill exactly twice that.
        assertEquals(codec.size * 2L, buffer.size)
        // Values come back in the order they were written.
        val decoded = codec.decode(buffer)
        assertEquals(VideoPacketModExType.TIMESTAMP_OFFSET_NANO, decoded.type)
        assertEquals(0x123456, decoded.value)
        // 0x01000005 decodes as 5, so the bit above the field's width is dropped rather than
        // rejected.
        assertEquals(5, codec.decode(buffer).value)
    }

    @Test
    fun readsHevcVpsFields() {
        // A Main-profile VPS after its two-byte NAL header, with emulation prevention bytes.
        val vps = bytes(
            0x0C, 0x01, 0xFF, 0xFF, 0x01, 0x60, 0x00, 0x00, 0x03, 0x00, 0x90, 0x00, 0x00, 0x03, 0x00,
            0x00, 0x03, 0x00, 0x5D, 0x95, 0x98, 0x09,
        )
        val parsed = VideoParameterSets.parse(Buffer().apply { write(vps) })
        assertEquals(0.toByte(), parsed.maxSubLayersMinus1)
        assertEquals(ProfileTierLevel(0, false, 1, 0x60000000, 0x900000000000, 93), parsed.profileTierLevel)
    }
}
