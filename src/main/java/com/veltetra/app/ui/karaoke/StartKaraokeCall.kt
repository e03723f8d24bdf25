package com.veltetra.app.ui.karaoke

import com.veltetra.app.data.api.CantonApi
import com.veltetra.app.data.model.KaraokeStartResponse
import com.veltetra.app.data.model.Song
import kotlinx.coroutines.CoroutineScope
import retrofit2.Response

// Starts a karaoke session for the song; the id is sent as a string field.
fun StartKaraokeCall(api: CantonApi, song: Song): suspend (CoroutineScope) -> Response<KaraokeStartResponse> {
    // The scope argument is ignored; nothing is sent until the returned function is invoked.
    return { _ ->
        api.startKaraoke(mapOf("song_id" to song.id.toString()))
    }
}
