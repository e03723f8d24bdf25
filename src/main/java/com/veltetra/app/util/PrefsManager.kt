package com.veltetra.app.util

import android.content.Context
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.map

/**
 * PrefsManager — Stores login state and user settings in the app DataStore:
 * language, font size, theme, play mode, favorites, play history and sleep timer.
 */
object PrefsManager {

    /**
     * The quoted names are the keys stored on disk, so renaming one leaves values saved under the
     * old name unread.
     */
    private val K_IS_LOGGED_IN = androidx.datastore.preferences.core.booleanPreferencesKey("is_logged_in")
    private val K_USER_ID = androidx.datastore.preferences.core.intPreferencesKey("user_id")
    private val K_USERNAME = androidx.datastore.preferences.core.stringPreferencesKey("username")
    private val K_LANG = androidx.datastore.preferences.core.stringPreferencesKey("lang")
    private val K_FONT_SIZE = androidx.datastore.preferences.core.stringPreferencesKey("font_size")
    private val K_THEME_MODE = androidx.datastore.preferences.core.stringPreferencesKey("theme_mode")
    private val K_PLAY_MODE = androidx.datastore.preferences.core.stringPreferencesKey("play_mode")
    /**
     * Favorites are kept as a set of song ids converted to strings, so each id appears at most
     * once.
     */
    private val K_FAVORITES = androidx.datastore.preferences.core.stringSetPreferencesKey("favorite_ids")
    /**
     * History is stored as one JSON array string rather than a typed preference, so it is parsed
     * and rebuilt on every change.
     */
    private val K_HISTORY = androidx.datastore.preferences.core.stringPreferencesKey("play_history")
    private val K_SLEEP_MIN = androidx.datastore.preferences.core.intPreferencesKey("sleep_timer_min")

    // Auth
    fun isLoggedIn(ctx: Context) = ctx.appDataStore.data.map { it[K_IS_LOGGED_IN] ?: false }
    /**
     * Emits null when no id has ever been stored, unlike the other readers, which fall back to a
     * default value.
     */
    fun userId(ctx: Context) = ctx.appDataStore.data.map { if (it.contains(K_USER_ID)) it[K_USER_ID] else null }
    fun username(ctx: Context) = ctx.appDataStore.data.map { it[K_USERNAME] ?: "" }

    /**
     * A null userId or a blank username leaves the previously stored value in place, so
     * setLogin(false, null, "") clears only the flag; clear() removes everything.
     */
    suspend fun setLogin(ctx: Context, loggedIn: Boolean, userId: Int?, username: String) {
        ctx.appDataStore.edit { prefs ->
            prefs[K_IS_LOGGED_IN] = loggedIn
            if (userId != null) prefs[K_USER_ID] = userId
            if (username.isNotBlank()) prefs[K_USERNAME] = username
        }
    }

    // Language
    fun lang(ctx: Context) = ctx.appDataStore.data.map { it[K_LANG] ?: "zh-HK" }
    suspend fun setLang(ctx: Context, lang: String) { ctx.appDataStore.edit { it[K_LANG] = lang } }

    // Font size
    suspend fun setFontSize(ctx: Context, fontSize: String) { ctx.appDataStore.edit { it[K_FONT_SIZE] = fontSize } }

    // Theme mode
    fun themeMode(ctx: Context) = ctx.appDataStore.data.map { it[K_THEME_MODE] ?: "dark" }
    suspend fun setThemeMode(ctx: Context, mode: String) { ctx.appDataStore.edit { it[K_THEME_MODE] = mode } }

    // Play mode
    fun playMode(ctx: Context) = ctx.appDataStore.data.map { it[K_PLAY_MODE] ?: "list" }
    suspend fun setPlayMode(ctx: Context, mode: String) { ctx.appDataStore.edit { it[K_PLAY_MODE] = mode } }

    // Favorites
    fun favorites(ctx: Context) = ctx.appDataStore.data.map { it[K_FAVORITES] ?: emptySet() }

    /**
     * The read, flip and write happen inside one edit block, so the change is applied as a single
     * DataStore transaction; the result is the song's state after the toggle.
     */
    suspend fun toggleFavorite(ctx: Context, songId: Int): Boolean {
        var nowFav = false
        ctx.appDataStore.edit { prefs ->
            val set = (prefs[K_FAVORITES] ?: emptySet()).toMutableSet()
            val sId = songId.toString()
            if (set.contains(sId)) {
                set.remove(sId)
            } else {
                set.add(sId)
                // Only this branch sets the result, so removing an existing favorite returns
                // false.
                nowFav = true
            }
            prefs[K_FAVORITES] = set
        }
        return nowFav
    }

    /**
     * Reads the stored set inside an edit block; with favorites {"3","7"}, songId 7 returns true
     * and songId 5 returns false.
     */
    suspend fun isFavorite(ctx: Context, songId: Int): Boolean {
        var fav = false
        ctx.appDataStore.edit { prefs ->
            fav = (prefs[K_FAVORITES] ?: emptySet()).contains(songId.toString())
        }
        return fav
    }

    // Play History
    fun history(ctx: Context) = ctx.appDataStore.data.map { it[K_HISTORY] ?: "[]" }

    /**
     * Moves songId to the front with the current timestamp, removes any older entry for it and
     * keeps at most 50 entries.
     */
    suspend fun addHistory(ctx: Context, songId: Int) {
        ctx.appDataStore.edit { prefs ->
            val jsonStr = prefs[K_HISTORY] ?: "[]"
            // Unparsable history starts over empty
            val currentList = try {
                // Any element that is not a JSON object throws here, so the whole list restarts
                // empty.
                val arr = org.json.JSONArray(jsonStr)
                (0 until arr.length()).map { arr.getJSONObject(it) }.toMutableList()
            } catch (_: Exception) {
                mutableListOf<org.json.JSONObject>()
            }

            // Remove existing song id if present
            val filtered = currentList.filter { it.optInt("id") != songId }

            // Insert new song at start
            val newObj = org.json.JSONObject().put("id", songId).put("ts", System.currentTimeMillis())
            val finalArr = org.json.JSONArray()
            finalArr.put(newObj)
            // With 50 stored entries and a new song, 50 filtered entries remain and take(49) drops
            // the oldest; if the song was already stored, 49 remain and all are kept.
            filtered.take(49).forEach { finalArr.put(it) } // Limit to 50 items

            prefs[K_HISTORY] = finalArr.toString()
        }
    }

    suspend fun clearHistory(ctx: Context) {
        // Writes the same "[]" that history() emits when the key is missing.
        ctx.appDataStore.edit { it[K_HISTORY] = "[]" }
    }

    /** Replaces the stored history with [json], a JSON array of {"id", "ts"} objects. */
    suspend fun saveHistory(ctx: Context, json: String) { ctx.appDataStore.edit { it[K_HISTORY] = json } }

    // Sleep timer
    fun sleepTimer(ctx: Context) = ctx.appDataStore.data.map { it[K_SLEEP_MIN] ?: 0 }
    /**
     * Minutes are stored as given, and sleepTimer() reads 0 while nothing is stored.
     */
    suspend fun setSleepTimer(ctx: Context, minutes: Int) { ctx.appDataStore.edit { it[K_SLEEP_MIN] = minutes } }

    /**
     * Removes every key in this store, including login state, so all readers fall back to their
     * defaults.
     */
    suspend fun clear(ctx: Context) {
        ctx.appDataStore.edit { it.clear() }
    }
}
