/*
 * Declares the server's HTTP endpoints as Retrofit suspend functions, grouped by feature: auth,
 * profile, songs, posts, follows, karaoke, social, live, payment, events, referral, static pages
 * and AI. Every method returns a Retrofit Response, so HTTP error codes arrive as values the
 * caller checks with isSuccessful, while transport failures are thrown from the suspend call. Most
 * request bodies are loose string maps, so field names live at the call sites. No path starts with
 * a slash, so each resolves under the base URL's path rather than the host root.
 */
package com.veltetra.app.data.api

import com.veltetra.app.data.model.AIScoreResponse
import com.veltetra.app.data.model.AISearchResult
import com.veltetra.app.data.model.Activity
import com.veltetra.app.data.model.AuthResponse
import com.veltetra.app.data.model.ChatHistoryResponse
import com.veltetra.app.data.model.CreateEventResponse
import com.veltetra.app.data.model.CreatePostResponse
import com.veltetra.app.data.model.EpayResponse
import com.veltetra.app.data.model.EventActionResponse
import com.veltetra.app.data.model.EventsListResponse
import com.veltetra.app.data.model.FavoriteResponse
import com.veltetra.app.data.model.FollowListResponse
import com.veltetra.app.data.model.FollowStatusResponse
import com.veltetra.app.data.model.FollowSuggestionsResponse
import com.veltetra.app.data.model.FriendUser
import com.veltetra.app.data.model.KaraokeRankingResponse
import com.veltetra.app.data.model.KaraokeStartResponse
import com.veltetra.app.data.model.LevelInfo
import com.veltetra.app.data.model.LiveListResponse
import com.veltetra.app.data.model.LiveV4StartResponse
import com.veltetra.app.data.model.LyricsResponse
import com.veltetra.app.data.model.MeResponse
import com.veltetra.app.data.model.Post
import com.veltetra.app.data.model.PostComment
import com.veltetra.app.data.model.ReferralInfo
import com.veltetra.app.data.model.RepostResponse
import com.veltetra.app.data.model.ServerChatMessage
import com.veltetra.app.data.model.SimpleResponse
import com.veltetra.app.data.model.Song
import com.veltetra.app.data.model.UploadMediaResponse
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

/**
 * Implemented only by a Retrofit proxy, whose base URL and converter decide where these relative
 * paths go and how maps and models are serialized.
 */
interface CantonApi {

    // ── Auth ──────────────────────────────────────────────────────────────

    @POST("api/auth/login")
    suspend fun login(@Body body: Map<String, String>): Response<AuthResponse>

    @POST("api/auth/register")
    suspend fun register(@Body body: Map<String, String>): Response<AuthResponse>

    @POST("api/auth/logout")
    suspend fun logout(): Response<SimpleResponse>

    /**
     * Takes no arguments: the caller is identified only by what the HTTP client attaches, such as
     * session cookies.
     */
    @GET("api/auth/me")
    suspend fun me(): Response<MeResponse>

    // ── Phone SMS ─────────────────────────────────────────────────────────

    @POST("auth/phone/send-code")
    suspend fun sendSmsCode(@Body body: Map<String, String>): Response<SimpleResponse>

    /**
     * The phone routes lack the api/ segment the other auth routes have; verifying returns
     * AuthResponse like login.
     */
    @POST("auth/phone/verify")
    suspend fun verifyPhone(@Body body: Map<String, String>): Response<AuthResponse>

    // ── User profile ──────────────────────────────────────────────────────

    @POST("api/profile/update")
    suspend fun updateProfile(@Body body: Map<String, String>): Response<AuthResponse>

    /**
     * Unlike updateProfile, which returns an AuthResponse, password and settings changes return
     * only a SimpleResponse.
     */
    @POST("api/profile/password")
    suspend fun changePassword(@Body body: Map<String, String>): Response<SimpleResponse>

    @POST("api/profile/settings")
    suspend fun updateSettings(@Body body: Map<String, String>): Response<SimpleResponse>

    // ── Song library ──────────────────────────────────────────────────────

    @GET("api/songs")
    suspend fun listSongs(): Response<List<Song>>

    /** @Streaming keeps the body unbuffered so it can be read as bytes arrive. */
    @Streaming
    @GET("api/songs/{id}/stream")
    suspend fun streamSong(@Path("id") id: Int): Response<ResponseBody>

    @GET("api/songs/{id}/lyrics")
    suspend fun getLyrics(@Path("id") id: Int): Response<LyricsResponse>

    // ── Favorite ───────────────────────────────────────────────────────────

    @POST("api/song/{id}/favorite")
    suspend fun favoriteSong(@Path("id") id: Int): Response<FavoriteResponse>

    // ── Playback tracking ─────────────────────────────────────────────────

    @POST("api/song/{id}/play")
    suspend fun playSong(@Path("id") id: Int): Response<SimpleResponse>

    /**
     * Tracking routes use the singular api/song/{id}, while listing, streaming and lyrics use
     * api/songs.
     */
    @POST("api/song/{id}/like")
    suspend fun likeSong(@Path("id") id: Int): Response<SimpleResponse>

    // ── Posts ──────────────────────────────────────────────────────────────

    @GET("api/posts")
    suspend fun posts(): Response<List<Post>>

    @GET("api/post/{id}")
    suspend fun postDetail(@Path("id") id: Int): Response<Post>

    /**
     * Same path as the posts list, told apart only by POST versus GET; the body carries string
     * fields only.
     */
    @POST("api/posts")
    suspend fun createPost(@Body body: Map<String, String>): Response<CreatePostResponse>

    @Multipart
    @POST("api/upload/media")
    suspend fun uploadMedia(@Part file: MultipartBody.Part): Response<UploadMediaResponse>

    @POST("api/post/{id}/like")
    suspend fun likePost(@Path("id") id: Int): Response<SimpleResponse>

    @POST("api/post/{id}/repost")
    suspend fun repostPost(
        @Path("id") id: Int,
        @Body body: Map<String, String>,
    ): Response<RepostResponse>

    /**
     * Listing and adding comments share one path, split by GET and POST; adding returns only a
     * SimpleResponse, so the new comment itself is not returned.
     */
    @GET("api/post/{id}/comments")
    suspend fun postComments(@Path("id") id: Int): Response<List<PostComment>>

    @POST("api/post/{id}/comments")
    suspend fun addComment(
        @Path("id") id: Int,
        @Body body: Map<String, String>,
    ): Response<SimpleResponse>

    // ── Follow ───────────────────────────────────────────────────────────

    @GET("api/follow/status/{id}")
    suspend fun followStatus(@Path("id") id: Int): Response<FollowStatusResponse>

    /**
     * The target user goes in the body here, while followStatus takes it in the path.
     */
    @POST("api/follow/toggle")
    suspend fun followToggle(@Body body: Map<String, String>): Response<SimpleResponse>

    /**
     * Neither follow list takes paging parameters, so each request asks for the whole list.
     */
    @GET("api/follow/followers")
    suspend fun followersList(): Response<FollowListResponse>

    @GET("api/follow/following")
    suspend fun followingList(): Response<FollowListResponse>

    @GET("api/follow/suggestions")
    suspend fun followSuggestions(): Response<FollowSuggestionsResponse>

    // ── Karaoke ──────────────────────────────────────────────────────────

    @POST("api/karaoke/start")
    suspend fun startKaraoke(@Body body: Map<String, String>): Response<KaraokeStartResponse>

    /**
     * Like streamSong, the body is not buffered; the caller must read and close the ResponseBody,
     * or the connection stays held.
     */
    @Streaming
    @GET("api/songs/{id}/karaoke_stream")
    suspend fun streamKaraoke(@Path("id") id: Int): Response<ResponseBody>

    /**
     * Calling karaokeRanking() with no argument sends period=all in the query.
     */
    @GET("api/karaoke/ranking")
    suspend fun karaokeRanking(@Query("period") period: String = "all"): Response<KaraokeRankingResponse>

    // ── Friend / contacts (social) ───────────────────────────────────────

    @GET("api/users/search")
    suspend fun searchUsers(@Query("q") q: String): Response<List<FriendUser>>

    @POST("api/friend/request")
    suspend fun sendFriendRequest(@Body body: Map<String, String>): Response<SimpleResponse>

    @POST("api/friend/respond")
    suspend fun respondFriendRequest(@Body body: Map<String, String>): Response<SimpleResponse>

    // ── Private message ──────────────────────────────────────────────────

    @POST("api/message/send")
    suspend fun sendMessage(@Body body: Map<String, String>): Response<SimpleResponse>

    // ── Live — viewers / chat ────────────────────────────────────────────

    @GET("api/live/list")
    suspend fun liveList(): Response<LiveListResponse>

    /**
     * These live routes put the room id in the path and extra string fields in the body.
     */
    @POST("api/live/{id}/viewers")
    suspend fun liveViewers(@Path("id") id: Int, @Body body: Map<String, String>): Response<SimpleResponse>

    /**
     * Unlike most POSTs here, sending chat returns a ServerChatMessage rather than a
     * SimpleResponse.
     */
    @POST("api/live/{id}/chat")
    suspend fun sendChat(@Path("id") id: Int, @Body body: Map<String, String>): Response<ServerChatMessage>

    @GET("api/live/{id}/chat/history")
    suspend fun chatHistory(@Path("id") id: Int): Response<ChatHistoryResponse>

    /**
     * The v4 routes form their own start, end and status set; start returns LiveV4StartResponse,
     * while end and status return only SimpleResponse.
     */
    @POST("api/live/v4/start")
    suspend fun liveV4Start(@Body body: Map<String, String>): Response<LiveV4StartResponse>

    @POST("api/live/v4/{id}/end")
    suspend fun liveV4End(@Path("id") id: Int): Response<SimpleResponse>

    @GET("api/live/v4/{id}/status")
    suspend fun liveV4Status(@Path("id") id: Int): Response<SimpleResponse>

    // ── Live broadcast ───────────────────────────────────────────────────

    @POST("api/live/create")
    suspend fun createLive(@Body body: Map<String, String?>): Response<Map<String, Any?>>

    /**
     * createLive alone accepts null map values and returns an untyped map, so callers read its
     * fields by key and cast them.
     */
    @POST("api/live/start")
    suspend fun liveStart(@Body body: Map<String, String>): Response<SimpleResponse>

    /**
     * Ends a room on the non-v4 path; liveV4End uses api/live/v4/{id}/end instead.
     */
    @POST("api/live/{id}/end")
    suspend fun endLive(@Path("id") id: Int): Response<SimpleResponse>

    // ── Epay payment ─────────────────────────────────────────────────────

    @POST("api/epay/pro-request")
    suspend fun paymentRequest(@Body body: Map<String, String>): Response<EpayResponse>

    /**
     * Level info sits under the payment group but uses its own api/level path and takes no
     * arguments.
     */
    @GET("api/level/info")
    suspend fun levelInfo(): Response<LevelInfo>

    // ── Activity tracking ────────────────────────────────────────────────

    @GET("api/activity/record")
    suspend fun recordActivity(@Query("type") type: String): Response<Activity>

    // ── Events ───────────────────────────────────────────────────────────

    @GET("api/events")
    suspend fun eventsList(): Response<EventsListResponse>

    @POST("api/events/create")
    suspend fun createEvent(@Body body: Map<String, String>): Response<CreateEventResponse>

    @POST("api/event/{id}/register")
    suspend fun registerEvent(@Path("id") id: Int): Response<EventActionResponse>

    @POST("api/event/{id}/cancel")
    suspend fun cancelEvent(@Path("id") id: Int): Response<EventActionResponse>

    // ── Referral ─────────────────────────────────────────────────────────

    @GET("api/referral/info")
    suspend fun referralInfo(): Response<ReferralInfo>

    @POST("api/referral/apply")
    suspend fun applyReferral(@Body body: Map<String, String>): Response<SimpleResponse>

    // ── Static pages (about / privacy / support) ─────────────────────────

    @GET("about")
    suspend fun aboutPage(): Response<ResponseBody>

    @GET("privacy")
    suspend fun privacyPage(): Response<ResponseBody>

    @GET("support")
    suspend fun supportPage(): Response<ResponseBody>

    // ── AI — search / score ──────────────────────────────────────────────

    @POST("v2/ai/api/search")
    suspend fun aiSearch(
        @Body body: Map<String, String>,
    ): Response<AISearchResult>

    /**
     * Scoring uploads audio as a caller-built multipart part under the v2/ai/api prefix and
     * returns AIScoreResponse.
     */
    @Multipart
    @POST("v2/ai/api/score")
    suspend fun aiScore(
        @Part audio: MultipartBody.Part,
    ): Response<AIScoreResponse>

}
