/*
 * Draws the chat input row for a live stream: a single-line rounded text field bound to inputText,
 * then a send button. The caller owns all the state. The bar edits only inputText directly. On
 * click it hands inputText, messagesState, listState, the API and the stream ID to send, so any
 * posting of the message or change to the list happens there.
 */
package com.veltetra.app.ui.live

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.veltetra.app.data.api.CantonApi
import com.veltetra.app.data.model.ServerChatMessage
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun LiveDetailChatBar(
    scope: CoroutineScope,
    api: CantonApi,
    streamId: Int,
    listState: LazyListState,
    inputText: MutableState<String>,
    messagesState: MutableState<List<ServerChatMessage>>
) {
    Surface(color = MaterialTheme.colorScheme.surface) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1f gives the field all the width left after the 8 dp spacer and the 48 dp
            // button; each keystroke writes straight into the caller's inputText.
            OutlinedTextField(
                value = inputText.value,
                onValueChange = { inputText.value = it },
                modifier = Modifier.weight(1f),
                placeholder = { Text("說點什麼…") },
                singleLine = true,
                shape = RoundedCornerShape(50)
            )
            Spacer(Modifier.width(8.dp))
            // The click lambda is cached and rebuilt only when scope, api, streamId or listState
            // change; inputText and messagesState are captured from the composition that built it,
            // so the caller should keep passing the same MutableState objects.
            val sendBlock = remember(scope, api, streamId, listState) {
                { send(scope, inputText, listState, messagesState, api, streamId) }
            }
            FilledIconButton(
                onClick = sendBlock,
                modifier = Modifier.size(48.dp),
                content = { Icon(Icons.AutoMirrored.Filled.Send, contentDescription = null) }
            )
        }
    }
}
