// Stand-in for StreamPack's Compose preview (not the real library): a plain placeholder naming
// the camera that feeds the streamer.
package io.github.ixsaza.streampack.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import io.github.ixsaza.streampack.core.streamers.single.VideoOnlySingleStreamer

/** The preview of [source], a streamer. */
@Composable
fun SourcePreview(source: Any, modifier: Modifier = Modifier) {
    val camera by (source as VideoOnlySingleStreamer).cameraId.collectAsState()
    Box(modifier.background(Color.DarkGray), contentAlignment = Alignment.Center) {
        Text("Camera ${camera ?: "off"}", color = Color.White)
    }
}
