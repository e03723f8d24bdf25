/*
 * Returns top-bar actions for the history screen, showing a clear button only while historySongs
 * is non-empty.
 */
package com.veltetra.app.ui.profile

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.veltetra.app.data.model.Song
import com.veltetra.app.util.PrefsManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Top bar action that clears the play history; shown only while there is history.
fun HistoryTopBarActions(
  historySongs: List<Song>,
  scope: CoroutineScope,
  ctx: Context,
  historyIds: MutableState<List<Int>>
): @Composable RowScope.() -> Unit = {
  if (!historySongs.isEmpty()) {
    // The coroutine first clears the stored history through PrefsManager and then empties
    // historyIds, so the screen drops its list. The handler is remembered per scope and ctx.
    val onClick: () -> Unit = remember(scope, ctx) {
      { scope.launch { PrefsManager.clearHistory(ctx); historyIds.value = emptyList() } }
    }
    IconButton(
      onClick = onClick,
      content = HistoryButtonIcons.clearHistory
    )
  }
}
