package com.veltetra.app.data.api

object SessionManager {
    @Volatile var isLoggedIn: Boolean = false
        @JvmName("loggedIn") get
        private set
    /** The screens call the flag as a function. */
    fun isLoggedIn(): Boolean = isLoggedIn
    @Volatile var userId: Int? = null
    var username: String = ""
    @Volatile var planTier: String = ""

    /**
     * Leaves planTier unchanged; only markLoggedOut resets it, so a new login keeps any earlier
     * tier until it is set.
     */
    fun markLoggedIn(userId: Int?, username: String) {
        isLoggedIn = true
        this.userId = userId
        this.username = username
    }

    /**
     * Resets every field and clears cookies.
     */
    fun markLoggedOut() {
        isLoggedIn = false
        userId = null
        username = ""
        planTier = ""
        NetworkModule.clearCookies()
    }
}
