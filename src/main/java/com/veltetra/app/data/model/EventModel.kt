/*
 * Describes one event's details, participant counts, online link and registration state; every
 * field has a default, so an empty instance holds zeros, false and empty strings.
 */
package com.veltetra.app.data.model

data class EventModel(
    val id: Int = 0,
    val title: String = "",
    val description: String = "",
    val event_type: String = "",
    val location: String = "",
    val event_date: String = "",
    val organizer: String = "",
    val max_participants: Int = 0,
    val current_participants: Int = 0,
    val is_online: Boolean = false,
    val online_link: String = "",
    val cover_image: String = "",
    val is_registered: Boolean = false,
)
