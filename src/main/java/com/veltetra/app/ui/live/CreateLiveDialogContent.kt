/*
 * Renders the body of a create-live dialog: a title field, a row of stream-type chips, a quota
 * note, an optional error line, a camera-broadcast button and a hint line. Every piece of state is
 * a MutableState owned by the caller; this code writes title and streamType from user input and
 * only reads err and submitting. Pressing the button dismisses first, then hands the cleaned title
 * and chosen type to onCameraBroadcast.
 */
package com.veltetra.app.ui.live

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.veltetra.app.ui.theme.BrandRed

@Composable
internal fun CreateLiveDialogContent(
    title: MutableState<String>,
    onDismiss: () -> Unit,
    onCameraBroadcast: (String, String) -> Unit,
    streamType: MutableState<String>,
    types: List<String>,
    err: MutableState<String?>,
    submitting: MutableState<Boolean>,
) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        OutlinedTextField(
            value = title.value, onValueChange = { title.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { TitleLabel() },
            placeholder = { TitlePlaceholder() },
            singleLine = true
        )
        Spacer(Modifier.height(10.dp))
        Text("直播類型", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
        Spacer(Modifier.height(4.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
            // Selection is plain string equality, so if streamType holds a value absent from
            // types, no chip shows as selected.
            types.forEach { st ->
                FilterChip(
                    selected = streamType.value == st,
                    onClick = { streamType.value = st },
                    label = { ChipLabel(st) }
                )
            }
        }
        Spacer(Modifier.height(8.dp))
        Text("開台會扣 1 次直播額度（免費每日 1 次，知音 60 次，名伶無限）",
            color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
        // The spacer sits inside the let, so no gap is left when err is null.
        err.value?.let {
            Spacer(Modifier.height(6.dp))
            Text(it, color = MaterialTheme.colorScheme.error, fontSize = 12.sp)
        }
        Spacer(Modifier.height(10.dp))
        // The title is trimmed, and a blank one falls back to the same text as the placeholder,
        // e.g. "  Night show " becomes "Night show" and "   " becomes the default. The button
        // stays disabled while submitting is true, a flag this function only reads.
        Button(
            onClick = { onDismiss(); onCameraBroadcast(title.value.trim().ifBlank { "鏡頭直播" }, streamType.value) },
            enabled = !submitting.value,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = BrandRed, contentColor = Color.White)
        ) { CameraButtonLabel() }
        Spacer(Modifier.height(6.dp))
        Text("② 進階：用 OBS 等推流 App 開台 ↓",
            modifier = Modifier.padding(start = 4.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
    }
}

@Composable
private fun TitleLabel() = Text("直播標題")

@Composable
private fun TitlePlaceholder() = Text("鏡頭直播")

@Composable
private fun ChipLabel(type: String) = Text(type)

@Composable
private fun CameraButtonLabel() = Text("① 用手機鏡頭直播")
