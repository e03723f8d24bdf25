/*
 * Renders the body of a post-composition dialog as one Compose column, reading and writing only
 * the MutableState holders passed in, so the caller owns all form data and sees each edit on its
 * next read. Text fields write straight into the title and content state, while the two media
 * buttons only launch the supplied launchers with a MIME filter; this class never adds to
 * pickedUrisState, it only reads its size and clears it. The submitting and uploading flags come
 * from outside and only disable the pickers or show a progress row. Circle chips write the tapped
 * name into circleState, and a non-null errState is shown last.
 */
package com.veltetra.app.ui.community

import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.veltetra.app.ui.theme.BrandGold

/**
 * Body of the create-post dialog: title, content, media pickers, circle chips and error text.
 */
internal class CreatePostDialogContent(
    private val titleState: MutableState<String>,
    private val contentState: MutableState<String>,
    private val imagePicker: androidx.activity.compose.ManagedActivityResultLauncher<String, List<Uri>>,
    private val videoPicker: androidx.activity.compose.ManagedActivityResultLauncher<String, List<Uri>>,
    private val submittingState: MutableState<Boolean>,
    private val pickedUrisState: MutableState<List<Uri>>,
    private val uploadingState: MutableState<Boolean>,
    private val circles: List<String>,
    private val circleState: MutableState<String?>,
    private val errState: MutableState<String?>
) {
    /**
     * Declared as an operator so an instance is called like a composable function; every state is
     * read through .value during composition, so a change to any of them recomposes this body.
     */
    @Composable
    operator fun invoke() {
        // title / content / media pickers / circles / err
        androidx.compose.foundation.layout.Column(
            modifier = Modifier.fillMaxWidth()
        ) {
            // The label is the only hint that the title is needed; no check on empty text happens
            // here.
            androidx.compose.material3.OutlinedTextField(
                value = titleState.value,
                onValueChange = { titleState.value = it },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                label = { androidx.compose.material3.Text("標題（必填）") }
            )
            Spacer(Modifier.height(8.dp))
            // The field starts at 4 visible lines and grows to 8, after which it scrolls
            // internally.
            OutlinedTextField(
                value = contentState.value,
                onValueChange = { contentState.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("內容（必填）") },
                minLines = 4, maxLines = 8
            )
            Spacer(Modifier.height(8.dp))
            androidx.compose.foundation.layout.Row(
                verticalAlignment = androidx.compose.ui.Alignment.CenterVertically
            ) {
                // Disabled while submittingState is true so no new pick starts mid-submission; the
                // string passed to launch is the MIME filter for the picker.
                androidx.compose.material3.OutlinedButton(
                    onClick = { imagePicker.launch("image/*") },
                    enabled = !submittingState.value
                ) { androidx.compose.material3.Text("📷 上傳圖片") }
                Spacer(Modifier.width(8.dp))
                androidx.compose.material3.OutlinedButton(
                    onClick = { videoPicker.launch("video/*") },
                    enabled = !submittingState.value
                ) { androidx.compose.material3.Text("🎬 上傳影片") }
                // Shown only when at least one URI is picked; the weight(1f) spacer pushes the
                // counter to the row's right edge, e.g. three picked URIs give a count of 3.
                if (pickedUrisState.value.isNotEmpty()) {
                    Spacer(modifier = androidx.compose.ui.Modifier.weight(1f))
                    // Tapping the counter clears the picked media
                    androidx.compose.material3.Text(
                        "已選 ${pickedUrisState.value.size} 個",
                        fontSize = 11.sp,
                        color = BrandGold,
                        modifier = Modifier.clickable { pickedUrisState.value = emptyList() }
                    )
                }
            }
            // Depends on uploadingState alone, so it can show even when submittingState is false.
            if (uploadingState.value) {
                androidx.compose.foundation.layout.Spacer(modifier = androidx.compose.ui.Modifier.height(6.dp))
                androidx.compose.foundation.layout.Row(
                    verticalAlignment = androidx.compose.ui.Alignment.CenterVertically
                ) {
                    androidx.compose.material3.CircularProgressIndicator(
                        modifier = androidx.compose.ui.Modifier.size(14.dp),
                        strokeWidth = 2.dp
                    )
                    androidx.compose.foundation.layout.Spacer(modifier = androidx.compose.ui.Modifier.width(6.dp))
                    androidx.compose.material3.Text(
                        "上載緊媒體…",
                        fontSize = 11.sp,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
            Spacer(Modifier.height(8.dp))
            Text("圈子（選填）", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Spacer(Modifier.height(4.dp))
            // 第一行最多 3 visible；第二行 drop(3)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top
            ) {
                // With five circles the first row gets items 0 to 2 and the second items 3 and 4;
                // with two circles drop(3) is empty and the second row renders nothing.
                circles.take(3).forEach { c ->
                    FilterChip(
                        selected = circleState.value == c,
                        onClick = { selectCircleFirst(c, circleState) },
                        label = { Text(c) }
                    )
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top
            ) {
                circles.drop(3).forEach { c ->
                    FilterChip(
                        selected = circleState.value == c,
                        onClick = { selectCircleRest(c, circleState) },
                        label = { Text(c) }
                    )
                }
            }
            // Copied to a local so the null check smart-casts; a delegated state read cannot be
            // smart-cast.
            val e = errState.value
            if (e != null) {
                Spacer(Modifier.height(8.dp))
                Text(e, color = MaterialTheme.colorScheme.error, fontSize = 12.sp)
            }
        }
    }

    /**
     * Always assigns, so tapping the already selected chip keeps it selected; nothing in this
     * class sets circleState back to null.
     */
    private fun selectCircleFirst(c: String, circleState: MutableState<String?>) {
        circleState.value = c
    }

    /**
     * Same assignment as the first-row helper, so picking a chip in either row replaces any
     * selection in the other.
     */
    private fun selectCircleRest(c: String, circleState: MutableState<String?>) {
        circleState.value = c
    }

}
