package com.veltetra.app.data.api

import android.content.Context
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * One OkHttpClient (session cookies in PersistentCookieJar) and the Retrofit CantonApi on top of
 * it. Initialised once from CantonApp.onCreate.
 */
object NetworkModule {
    /**
     * The one setting that points the app at another server: a JVM system property holding a base
     * such as "http://127.0.0.1:8080". When set, every request to a host the code names (all under
     * ".example") goes to that server instead, path and query kept; unset, the code's hosts stay.
     */
    const val SERVER_PROPERTY = "canton.server"

    private lateinit var cookieJar: PersistentCookieJar
    lateinit var client: OkHttpClient
        private set
    lateinit var api: CantonApi
        private set

    fun init(context: Context) {
        cookieJar = PersistentCookieJar(context)
        client = OkHttpClient.Builder()
            .cookieJar(cookieJar)
            .addInterceptor(serverOverride())
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
        api = Retrofit.Builder()
            .baseUrl(ApiConstants.BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(CantonApi::class.java)
    }

    fun clearCookies() {
        if (::cookieJar.isInitialized) cookieJar.clear()
    }

    /**
     * The RTMP server that external encoders (OBS, Larix) push a created room to, on the live host
     * (on the [SERVER_PROPERTY] server's host when that is set); RTMP's port, 1935.
     */
    val PILOT_PUSH_SERVER: String
        get() = "rtmp://" + resolve("https://cantonese-live.example/").toHttpUrl().host + "/live"

    /** Where the live host serves the rooms' HLS manifests. */
    val PILOT_PUSH_HOST_OVERRIDE: String get() = resolve("https://cantonese-live.example/canton/hls/")

    /** Starts the created room [liveId] (api/live/start) and returns its stream key. */
    suspend fun resolveStreamKey(api: CantonApi, liveId: Int): String {
        val reply = api.liveStart(mapOf("liveId" to liveId.toString())).body()
        return reply?.message?.takeIf { reply.success && it.isNotBlank() }
            ?: throw IllegalStateException(reply?.error ?: "取唔到串流金鑰")
    }

    fun cookieHeaderFor(url: String): String = cookieJar.cookieHeaderFor(resolve(url))

    /** [url] as it is sent: on the server of [SERVER_PROPERTY] when that is set. */
    fun resolve(url: String): String {
        val server = System.getProperty(SERVER_PROPERTY)?.toHttpUrl() ?: return url
        val parsed = runCatching { url.toHttpUrl() }.getOrNull() ?: return url
        if (!parsed.host.endsWith(".example")) return url
        return parsed.newBuilder().scheme(server.scheme).host(server.host).port(server.port).build().toString()
    }

    private fun serverOverride() = Interceptor { chain ->
        val request = chain.request()
        val target = resolve(request.url.toString())
        chain.proceed(if (target == request.url.toString()) request else request.newBuilder().url(target).build())
    }
}
