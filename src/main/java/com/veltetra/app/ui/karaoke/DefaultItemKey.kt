/*
 * Supplies a song key function that returns null for every song.
 */
package com.veltetra.app.ui.karaoke

import com.veltetra.app.data.model.Song

object DefaultItemKey : (Song) -> Any? by { null }
