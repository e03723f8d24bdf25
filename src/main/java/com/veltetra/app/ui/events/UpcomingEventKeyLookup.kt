/*
 * Turns a list index into that event's key via key(items[index]).
 */
package com.veltetra.app.ui.events

import com.veltetra.app.data.model.EventModel

class UpcomingEventKeyLookup(
    private val key: (EventModel) -> Any?,
    private val items: List<EventModel>,
) : Function1<Int, Any?> {
    /**
     * With EventItemDefaultKey, every index yields null.
     */
    override operator fun invoke(index: Int): Any? = key(items[index])
}
