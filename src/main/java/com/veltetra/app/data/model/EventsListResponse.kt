/*
 * Splits events into upcoming and past lists, each empty rather than null by default.
 */
package com.veltetra.app.data.model

data class EventsListResponse(
    val upcoming: List<EventModel> = emptyList(),
    val past: List<EventModel> = emptyList(),
)
