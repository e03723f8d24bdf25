/*
 * Forwards a song's id to the API's favoriteSong call and returns the raw Retrofit response
 * without checking it.
 */
package com.veltetra.app.ui.song

import com.veltetra.app.data.api.CantonApi
import com.veltetra.app.data.model.FavoriteResponse
import com.veltetra.app.data.model.Song
import retrofit2.Response

suspend fun favoriteSongRequest(api: CantonApi, song: Song): Response<FavoriteResponse> = api.favoriteSong(song.id)
