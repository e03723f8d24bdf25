/*
 * Calls api.me() exactly once, with no retry, returning the response unchecked.
 */
package com.veltetra.app.ui.live

import com.veltetra.app.data.api.CantonApi
import com.veltetra.app.data.model.MeResponse
import retrofit2.Response

internal suspend fun fetchMeRetry(api: CantonApi): Response<MeResponse> = api.me()
