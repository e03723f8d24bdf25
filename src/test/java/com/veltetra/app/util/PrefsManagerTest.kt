/*
 * Checks PrefsManager's history and favourites against the Robolectric application context,
 * calling its suspending reads inside runBlocking.
 */
package com.veltetra.app.util

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PrefsManagerTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun historyIsNewestFirstOneEntryPerSongAndAtMostFifty() = runBlocking {
        // Starts from an empty history so the counts below reflect only this test's writes.
        PrefsManager.clearHistory(ctx)
        for (id in 1..55) PrefsManager.addHistory(ctx, id)
        // Re-adding 30 moves it to the front instead of adding a second entry; of the 55 distinct
        // ids the newest 50 are 30, then 55 down to 31 and 29 down to 6, so 1 to 5 drop off.
        PrefsManager.addHistory(ctx, 30)
        // History is stored as one JSON array string of objects, and only each object's id is
        // compared.
        val ids = JSONArray(PrefsManager.history(ctx).first()).let { a -> (0 until a.length()).map { a.getJSONObject(it).getInt("id") } }
        assertEquals(50, ids.size)
        assertEquals(listOf(30, 55, 54), ids.take(3))
        assertEquals(1, ids.count { it == 30 })
        assertFalse(5 in ids) // the oldest fell off
    }

    @Test
    fun toggleFavoriteAddsThenRemoves() = runBlocking {
        // toggleFavorite returns the new state: true after adding 7, false after removing it.
        assertTrue(PrefsManager.toggleFavorite(ctx, 7))
        assertTrue(PrefsManager.isFavorite(ctx, 7))
        assertFalse(PrefsManager.toggleFavorite(ctx, 7))
        assertFalse(PrefsManager.isFavorite(ctx, 7))
        assertEquals(emptySet<String>(), PrefsManager.favorites(ctx).first())
    }
}
