/*
 * Returns null for every event, giving all one content type.
 */
package com.veltetra.app.ui.events

import com.veltetra.app.data.model.EventModel

object EventItemDefaultType : Function1<EventModel, Any?> {
    override operator fun invoke(e: EventModel): Any? = null
}
