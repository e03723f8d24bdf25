/*
 * Renders one event row in a lazy list with cancel and join actions: the event at the given index
 * becomes an EventCard, and both card callbacks hand the screen's navigation, coroutine scope and
 * state holders, plus that event, to handleEventAction.
 */
package com.veltetra.app.ui.events

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.veltetra.app.data.model.EventModel
import kotlinx.coroutines.CoroutineScope

/**
 * Holds the shared screen states only to pass them on to handleEventAction; invoke never reads or
 * writes them itself.
 */
class EventItemContent(
    private val items: List<EventModel>,
    private val navController: NavController,
    private val scope: CoroutineScope,
    private val toast: MutableState<String?>,
    private val showUpgrade: MutableState<Boolean>,
    private val loading: MutableState<Boolean>,
    private val upcoming: MutableState<List<EventModel>>,
    private val past: MutableState<List<EventModel>>,
    private val error: MutableState<String?>,
) {
    @Composable
    operator fun invoke(scope2: LazyItemScope, index: Int) {
        // The index must lie within items, or items[index] throws IndexOutOfBoundsException.
        val e = items[index]
        // Both callbacks pass identical state; only the final flag differs: true for cancel,
        // false for join.
        EventCard(e,
            onCancel = { handleEventAction(navController, scope, toast, showUpgrade, loading, upcoming, past, error, e, true) },
            onJoin = { handleEventAction(navController, scope, toast, showUpgrade, loading, upcoming, past, error, e, false) },
        )
    }
}
