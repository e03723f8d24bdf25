/*
 * Uploads a recording for scoring: the whole file is read into memory, sent as an audio/mp4
 * multipart field named audio, and the raw response is returned.
 */
package com.veltetra.app.ui.ai

import com.veltetra.app.data.api.CantonApi
import com.veltetra.app.data.model.AIScoreResponse
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Response

suspend fun evaluateAudio(
    api: CantonApi,
    f: File,
): Response<AIScoreResponse> {
    val body = f.readBytes().toRequestBody("audio/mp4".toMediaType())
    val part = MultipartBody.Part.createFormData("audio", f.name, body)
    return api.aiScore(part)
}
