/*
 * Route patterns with {placeholders} for registering destinations, plus builders that fill those
 * placeholders with encoded values. Two predicates decide from the current route whether the
 * bottom bar and mini player appear.
 */
package com.veltetra.app.ui.nav

object Routes {
    const val SPLASH = "splash"
    const val HOME = "home"
    const val CANTON = "canton"
    const val RADIO = "radio"
    const val KARAOKE = "karaoke"
    /**
     * songId is a path argument; title is an optional query argument, which ktvWeb fills.
     */
    const val KTV_WEB = "ktv_web/{songId}?title={title}"
    const val LIVE = "live"
    const val MEMBERSHIP = "membership"
    const val PROFILE = "profile"
    const val SETTINGS = "settings"
    const val FAVORITES = "favorites"
    const val HISTORY = "history"
    const val ARTICLE = "article/{articleId}"
    const val LIVE_DETAIL = "live/{streamId}"
    /**
     * Both title and type are query arguments, which liveNative fills.
     */
    const val LIVE_NATIVE = "live_native?title={title}&type={type}"
    const val DISCOVER = "discover"
    const val ASSIST = "assist"
    const val ABOUT = "about"
    const val SUPPORT = "support"
    const val PRIVACY = "privacy"
    const val SONG = "song/{songId}"
    const val KARAOKE_RANKING = "karaoke_ranking"
    const val COMMUNITY = "community"
    const val PLAYER = "player"
    const val ARTIST = "artist/{artistName}"
    const val FRIENDS = "friends"
    const val LOGIN = "login"
    const val REGISTER = "register"
    const val FORGOT = "forgot"

    fun ktvWeb(songId: Int, title: String): String {
        // Encoding turns "&" into "%26", so the title cannot split the query. Uri.encode, not form
        // encoding: navigation decodes the argument without turning "+" into a space.
        val encoded = android.net.Uri.encode(title)
        return "ktv_web/$songId?title=$encoded"
    }

    fun liveNative(title: String, type: String): String {
        // Uri.encode, not form encoding: navigation decodes query values without turning "+" into
        // a space.
        val encodedTitle = android.net.Uri.encode(title)
        val encodedType = android.net.Uri.encode(type)
        return "live_native?title=$encodedTitle&type=$encodedType"
    }
    /**
     * For example, song(42) gives "song/42", which matches SONG.
     */
    fun song(id: Int) = "song/$id"
    fun article(id: String) = "article/$id"
    fun artist(name: String): String {
        // URLEncoder form-encodes, so "/" becomes "%2F" and the name stays one path segment, while
        // a space becomes "+".
        val encoded = java.net.URLEncoder.encode(name, "UTF-8")
        return "artist/$encoded"
    }
    fun liveDetail(id: Int) = "live/$id"

    /**
     * The match is exact, so argument routes such as "song/{songId}" never show the bar, and null
     * gives false.
     */
    fun showBottomBar(route: String?): Boolean = route in setOf(HOME, CANTON, RADIO, DISCOVER, PROFILE)
    /**
     * A null route gives false. Every other route outside these four, SPLASH included, shows the
     * mini player.
     */
    fun showMiniPlayer(route: String?): Boolean = route != null && route !in setOf(LOGIN, REGISTER, FORGOT, PLAYER)
}
