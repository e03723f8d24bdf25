package io.github.jalviza.komuxer.rtmp.util.sockets

import io.github.jalviza.komuxer.rtmp.messages.Message

interface WritableMessageSocket {
    /**
     * Writes [message] in chunks of [writeChunkSize] bytes; [previousMessage] is the last message of
     * the same chunk stream, against which the chunk header can be compressed.
     */
    suspend fun write(message: Message, writeChunkSize: Int, previousMessage: Message?)
}
