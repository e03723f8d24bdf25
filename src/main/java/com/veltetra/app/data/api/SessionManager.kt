/*
 * Keeps process-wide login state in a singleton: markLoggedIn records who is signed in, and
 * markLoggedOut resets every field.
 */
package com.veltetra.app.data.api

object SessionManager {
    @Volatile private var loggedIn: Boolean = false
    fun isLoggedIn(): Boolean = loggedIn
    @Volatile var userId: Int? = null
    var username: String = ""
    @Volatile var planTier: String = ""

    /**
     * planTier is left unchanged here, unlike markLoggedOut, which clears it.
     */
    fun markLoggedIn(userId: Int?, username: String) {
        loggedIn = true
        this.userId = userId
        this.username = username
    }

    fun markLoggedOut() {
        loggedIn = false
        userId = null
        username = ""
        planTier = ""
        NetworkModule.clearCookies()
    }
}
