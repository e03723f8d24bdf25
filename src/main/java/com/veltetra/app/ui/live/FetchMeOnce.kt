/*
 * Fetches the current user once via api.me(), returning the raw response.
 */
package com.veltetra.app.ui.live

import com.veltetra.app.data.api.CantonApi
import com.veltetra.app.data.model.MeResponse
import retrofit2.Response

internal suspend fun fetchMeOnce(api: CantonApi): Response<MeResponse> = api.me()
