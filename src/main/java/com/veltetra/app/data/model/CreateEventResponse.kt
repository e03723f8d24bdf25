/*
 * Holds the outcome of creating an event: a success flag, event_id defaulting to zero, an optional
 * error and an optional EventModel.
 */
package com.veltetra.app.data.model

data class CreateEventResponse(
    val success: Boolean = false,
    val event_id: Int = 0,
    val error: String? = null,
    val event: EventModel? = null
)
