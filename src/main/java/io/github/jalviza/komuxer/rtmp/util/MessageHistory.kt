/*
 * Remembers the last message seen on each chunk stream id so that a new message can be compared
 * with the one before it. Both get variants that take a callback also store a message; the index
 * operator only reads.
 */
package io.github.jalviza.komuxer.rtmp.util

import io.github.jalviza.komuxer.rtmp.messages.Message

class MessageHistory {
    private val chunkStreamToMessageMap = mutableMapOf<Int, Message>()

    suspend fun get(
        message: Message,
        onPreviousMessage: suspend (Message?) -> Unit
    ) {
        // The old entry is read before it is overwritten. The callback then runs after the swap,
        // so it gets the previous message while the map already holds the new one.
        val previousMessage = chunkStreamToMessageMap[message.chunkStreamId]
        chunkStreamToMessageMap[message.chunkStreamId] = message

        onPreviousMessage(previousMessage)
    }

    suspend fun get(onPreviousMessages: suspend (Map<Int, Message>) -> Message): Message =
        onPreviousMessages(chunkStreamToMessageMap).also {
            chunkStreamToMessageMap[it.chunkStreamId] = it
        }

    operator fun get(chunkStreamId: Int): Message? = chunkStreamToMessageMap[chunkStreamId]

    fun put(message: Message) {
        chunkStreamToMessageMap[message.chunkStreamId] = message
    }

    fun clear() = chunkStreamToMessageMap.clear()
}
