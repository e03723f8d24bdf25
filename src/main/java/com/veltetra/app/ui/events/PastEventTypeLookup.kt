package com.veltetra.app.ui.events

import com.veltetra.app.data.model.EventModel

class PastEventTypeLookup(
    private val contentType: (EventModel) -> Any?,
    private val items: List<EventModel>,
) : Function1<Int, Any?> {
    /**
     * Same mapping as UpcomingEventTypeLookup; an index outside items throws
     * IndexOutOfBoundsException.
     */
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
