/*
 * Returns null for every event, whatever its fields hold.
 */
package com.veltetra.app.ui.events

import com.veltetra.app.data.model.EventModel

object EventItemDefaultKey : Function1<EventModel, Any?> {
    override operator fun invoke(e: EventModel): Any? = null
}
