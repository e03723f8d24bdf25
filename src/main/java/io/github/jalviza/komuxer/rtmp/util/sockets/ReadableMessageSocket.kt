package io.github.jalviza.komuxer.rtmp.util.sockets

import io.github.jalviza.komuxer.rtmp.messages.Message

interface ReadableMessageSocket {
    /**
     * Reads the next message in chunks of [readChunkSize] bytes; [getPreviousMessage] gives the last
     * message of a chunk stream, whose header fields compressed chunk headers leave out.
     */
    suspend fun read(readChunkSize: Int, getPreviousMessage: (csId: Int) -> Message?): Message
}
