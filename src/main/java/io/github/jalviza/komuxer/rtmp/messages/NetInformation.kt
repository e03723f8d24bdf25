package io.github.jalviza.komuxer.rtmp.messages

/**
 * Fields shared by the information objects of NetConnection and NetStream status and result
 * messages.
 */
interface NetInformation {
    val level: String
    val code: String
    val description: String
}
