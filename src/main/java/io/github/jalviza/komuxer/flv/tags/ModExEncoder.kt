package io.github.jalviza.komuxer.flv.tags

/**
 * The ModEx codecs of one tag kind with the packet type value that marks a ModEx packet.
 */
class ModExEncoder<TType, TValue>(
    val codecs: Set<out ModExCodec<TType, TValue>>,
    val packetType: Byte,
)
