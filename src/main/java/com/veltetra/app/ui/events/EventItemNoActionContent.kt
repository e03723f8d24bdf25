package com.veltetra.app.ui.events

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.veltetra.app.data.model.EventModel

/** Item content for past events: shown without any actions. */
class EventItemNoActionContent(
    private val items: List<EventModel>,
) {
    @Composable operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be valid for items.
        val e = items[index]
        // Both callbacks are no-ops, so neither action does anything here.
        EventCard(e, past = true, onCancel = {}, onJoin = {})
    }
}
