package io.github.jalviza.komuxer.flv.tags

/**
 * An E-RTMP ModEx entry: a type and the value it carries. Open to the audio and video packages.
 */
abstract class ModEx<TType, TValue>(val type: TType, val value: TValue)
