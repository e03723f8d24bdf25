package com.veltetra.app.ui.events

import com.veltetra.app.data.model.EventModel

class PastEventKeyLookup(
    private val key: (EventModel) -> Any?,
    private val items: List<EventModel>,
) : Function1<Int, Any?> {
    /**
     * Same mapping as UpcomingEventKeyLookup; an index outside items throws
     * IndexOutOfBoundsException.
     */
    override operator fun invoke(index: Int): Any? = key(items[index])
}
