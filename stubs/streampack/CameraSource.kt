// Stand-in for StreamPack's camera source (not the real library): it checks the camera exists on
// the device and captures nothing.
package io.github.ixsaza.streampack.core.elements.sources.video.camera

import android.content.Context
import android.hardware.camera2.CameraManager

/** The Camera2 camera [cameraId] as a video source. */
class CameraSourceFactory(private val cameraId: String) {
    internal fun open(context: Context): String {
        val cameras = (context.getSystemService(Context.CAMERA_SERVICE) as CameraManager).cameraIdList
        require(cameraId in cameras) { "Camera $cameraId not found" }
        return cameraId
    }
}
