package io.github.jalviza.komuxer.avutil.util

import kotlinx.io.Buffer
import kotlinx.io.readByteArray

internal fun PacketWriter.readBuffer() = Buffer().also { write(it) }

internal fun PacketWriter.readByteArray() = readBuffer().readByteArray()
