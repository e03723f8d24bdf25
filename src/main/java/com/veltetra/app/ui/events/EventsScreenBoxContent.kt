/*
 * Renders the events screen body as a (PaddingValues) -> Unit content lambda, reading shared
 * MutableState holders to choose a spinner, an error, an empty prompt or a two-section list.
 * Upcoming rows are handed the coroutine scope and every state holder, while past rows receive
 * only their list. A toast bar overlays the bottom whenever toast is non-null, and an effect is
 * launched for each toast value.
 */
package com.veltetra.app.ui.events

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.veltetra.app.data.model.EventModel
import com.veltetra.app.ui.common.CenterLoading
import com.veltetra.app.ui.common.EmptyState

import kotlinx.coroutines.CoroutineScope

/** 主內容：載入／錯誤／空白／列表四種狀態 + toast 覆蓋層 */
internal class EventsScreenBoxContent(
    private val navController: NavController,
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val upcoming: MutableState<List<EventModel>>,
    private val past: MutableState<List<EventModel>>,
    private val toast: MutableState<String?>,
    private val showUpgrade: MutableState<Boolean>,
) : @Composable ((PaddingValues) -> Unit) {

    @Composable
    override fun invoke(inner: PaddingValues) {
        Box(modifier = Modifier.padding(inner).fillMaxSize()) {
        // The branches are checked in order, so loading hides any error and an error hides the
        // lists; the list appears only when upcoming or past has at least one event.
        when {
            loading.value -> CenterLoading()
            error.value != null -> EmptyState(error.value ?: "")
            upcoming.value.isEmpty() && past.value.isEmpty() -> EmptyState("暫無活動，撳右下角發起第一個活動！")
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(12.dp, 12.dp, 12.dp, 90.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                if (upcoming.value.isNotEmpty()) {
                    item { SectionLabel("即將舉辦") }
                    // Copying the list into a local makes the count, keys, content types and row
                    // lambdas all read the same snapshot.
                    val ups = upcoming.value
                    // Keys come from event ids, and the !! throws if the lookup yields null.
                    // LazyColumn keys must be unique across every section, so an id present in
                    // both upcoming and past would fail.
                    items(ups.size, key = { UpcomingEventKeyLookup({ it.id }, ups)(it)!! },
                        contentType = UpcomingEventTypeLookup(EventItemDefaultType, ups)) { index ->
                        EventItemContent(ups, navController, scope, toast, showUpgrade, loading, upcoming, past, error)(this, index)
                    }
                }
                if (past.value.isNotEmpty()) {
                    item { SectionLabel("已完結") }
                    // 已完結活動只顯示，不提供報名／取消操作
                    val done = past.value
                    items(done.size, key = { PastEventKeyLookup({ it.id }, done)(it)!! },
                        contentType = PastEventTypeLookup(EventItemDefaultType, done)) { index ->
                        EventItemNoActionContent(done)(this, index)
                    }
                }
            }
        }
        // The toast is emitted after the list inside the Box, so it draws on top of the list.
        toast.value?.let {
            Surface(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(16.dp),
                shape = RoundedCornerShape(8.dp),
                color = MaterialTheme.colorScheme.inverseSurface,
            ) { ToastMessage(it)() }
            // Keyed on the message text, so each new toast value restarts the 2.5 s clearer.
            LaunchedEffect(it, block = ToastAutoClear(toast))
        }
    }
    }
}
