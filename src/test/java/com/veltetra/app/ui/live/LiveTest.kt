/*
 * Tests the live lobby and streaming under Robolectric against TestServer, resetting the server
 * and logging out before each test. Host registers another user on its own HttpClient and cookie
 * store and posts JSON to the server's canton API, so rooms can be opened without touching the
 * app's session. signIn registers through the app's client and marks the session logged in.
 * openLobby goes from Home to the profile tab's 直播廳 link and returns the scenario, which find and
 * answerMicrophone use to reach views and permission requests. The tests cover which rooms the
 * lobby lists, an external encoder room's push details and daily limit, a camera stream's start,
 * switch and stop, the web broadcaster, a viewer, and a host ending the stream.
 */
package com.veltetra.app.ui.live

import android.Manifest
import android.app.Application
import android.content.ClipboardManager
import android.content.pm.PackageManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.PermissionRequest
import android.webkit.WebView
import android.widget.VideoView
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.veltetra.app.MainActivity
import com.veltetra.app.TestServer
import com.veltetra.app.data.api.NetworkModule
import com.veltetra.app.data.api.SessionManager
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.util.ReflectionHelpers

// No size qualifier: with one, a dialog holding a text field never gets idle (robolectric#8460).
@RunWith(RobolectricTestRunner::class)
class LiveTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val server = TestServer.use()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /** Another user of the stand-in, signed in with a session of its own. */
    private inner class Host(name: String) {
        // A java.net.CookieManager of its own keeps this host's session apart from the app's
        // client and from other Host instances.
        private val http = HttpClient.newBuilder().cookieHandler(java.net.CookieManager()).build()
        // Registering during construction stores the host's session cookie, so every later post is
        // sent as this host.
        val id = post("api/auth/register", "username" to name, "password" to "pw123456")["user"].asJsonObject["id"].asInt

        // Builds a JSON object of string values from the pairs, posts it under /canton/ and parses
        // the reply.
        fun post(path: String, vararg body: Pair<String, String>): JsonObject {
            // Every value goes as a JSON string, numbers included, e.g. "price" to "0".
            val json = JsonObject().apply { body.forEach { (k, v) -> addProperty(k, v) } }.toString()
            val request = HttpRequest.newBuilder(URI("${server.baseUrl}/canton/$path"))
                .POST(HttpRequest.BodyPublishers.ofString(json)).header("Content-Type", "application/json").build()
            // A reply that isn't a JSON object makes parseString or asJsonObject throw, failing
            // the test.
            return JsonParser.parseString(http.send(request, HttpResponse.BodyHandlers.ofString()).body()).asJsonObject
        }
    }

    @Before
    fun forgetRoomsAndSession() {
        server.reset()
        SessionManager.markLoggedOut()
    }

    private fun waitFor(text: String) = rule.waitUntil(20_000) {
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    private fun signIn(name: String): Int = runBlocking {
        val user = NetworkModule.api.register(mapOf("username" to name, "email" to "", "password" to "pw123456")).body()!!.user!!
        SessionManager.markLoggedIn(user.id, user.username)
        user.id
    }

    /** Home, the profile tab, then its live link. */
    private fun openLobby(): ActivityScenario<MainActivity> {
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        waitFor("今日推薦")
        rule.onNode(hasText("我的") and isSelectable()).performClick()
        rule.onNode(hasText("直播廳") and hasClickAction()).performScrollTo().performClick()
        return scenario.also { waitFor("直播大廳") }
    }

    private fun openCameraStream() {
        // useUnmergedTree finds the 開播 text even where its semantics are merged into a parent's.
        rule.onNodeWithText("開播", useUnmergedTree = true).performClick()
        rule.onNodeWithText("① 用手機鏡頭直播").performClick()
    }

    private fun <T : View> ActivityScenario<MainActivity>.find(type: Class<T>): T {
        // Depth first, so the first view of the type in child order is returned.
        fun walk(v: View): View? = if (type.isInstance(v)) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { walk(g.getChildAt(it)) } }
        var found: View? = null
        // Polls through onActivity until such a view is attached, giving up after 10 s.
        rule.waitUntil(10_000) { onActivity { found = walk(it.window.decorView) }; found != null }
        return type.cast(found)!!
    }

    /**
     * single fails unless exactly one room has the title.
     */
    private fun room(title: String) = server.live.rooms.values.single { it.title == title }

    /** Waits for a microphone request other than [after] and answers it as the user would. */
    private fun ActivityScenario<MainActivity>.answerMicrophone(grant: Boolean, after: Any? = null): ShadowActivity.PermissionsRequest {
        var asked: ShadowActivity.PermissionsRequest? = null
        // A request counts only if it is a different object from after and asks for RECORD_AUDIO,
        // so a second prompt can be told from the first, refused one.
        rule.waitUntil(10_000) {
            onActivity { asked = shadowOf(it).lastRequestedPermission }
            asked.let { it != null && it !== after && Manifest.permission.RECORD_AUDIO in it.requestedPermissions }
        }
        val request = asked!!
        // The app-level grant goes first, so permission checks after the callback agree with the
        // answer.
        if (grant) shadowOf(app).grantPermissions(*request.requestedPermissions)
        val answer = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // Each requested permission gets the same answer, sent straight to the activity's
        // callback.
        onActivity { it.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { answer }) }
        return request
    }

    @Test
    fun theLobbyListsOnlyTheRoomsThatAreLive() {
        // The first lobby is shown empty and closed before any room exists, so the second launch
        // must load the rooms again.
        openLobby().also { waitFor("目前沒有直播") }.close()
        // hostA only creates a room while hostB starts one; only hostB's may be listed.
        Host("hostA").post("api/live/create", "title" to "未開台", "category" to "演唱", "price" to "0")
        Host("hostB").post("api/live/v4/start", "stream_title" to "帝女花選段", "stream_type" to "演唱")

        openLobby()
        waitFor("帝女花選段")
        rule.onNodeWithText("hostB").assertExists()
        rule.onNodeWithText("NT$ 0").assertExists()
        rule.onNodeWithText("未開台").assertDoesNotExist()
    }

    @Test
    fun anExternalEncoderRoomShowsItsPushServerAndKeyAndCopiesThem() {
        signIn("obs")
        openLobby()
        rule.onNodeWithText("開播", useUnmergedTree = true).performClick()
        rule.onNode(hasSetTextAction()).performTextInput("夜場")
        rule.onNode(hasText("開播") and hasAnyAncestor(isDialog())).performClick()
        waitFor("推流資訊")

        val clipboard = app.getSystemService(ClipboardManager::class.java)!!
        val key = room("夜場").stream_key
        // The literal pins the push server that PILOT_PUSH_SERVER shows and the tap copies.
        rule.onNodeWithText(NetworkModule.PILOT_PUSH_SERVER).performClick()
        assertEquals("rtmp://127.0.0.1/live", clipboard.primaryClip!!.getItemAt(0).text)
        rule.onNodeWithText(key).performClick()
        assertEquals(key, clipboard.primaryClip!!.getItemAt(0).text)
        rule.onNodeWithText("確定").performClick()
        waitFor("夜場")

        // The free plan opens one room a day.
        rule.onNodeWithText("開播", useUnmergedTree = true).performClick()
        rule.onNode(hasSetTextAction()).performTextInput("第二場")
        rule.onNode(hasText("開播") and hasAnyAncestor(isDialog())).performClick()
        waitFor("今日直播額度已用完")
        // The refused second attempt adds no room.
        assertEquals(1, server.live.rooms.size)
    }

    @Test
    fun aCameraStreamGoesLiveSwitchesCameraAndStopsOnTheServer() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val cameras = shadowOf(app.getSystemService(CameraManager::class.java))
        // Camera ids "0" (back) and "1" (front) are added to the shadow CameraManager; the stream
        // starts on "Camera 1" and switching moves it to "Camera 0".
        for ((id, facing) in listOf("0" to CameraCharacteristics.LENS_FACING_BACK, "1" to CameraCharacteristics.LENS_FACING_FRONT)) {
            cameras.addCamera(id, ShadowCameraCharacteristics.newCameraCharacteristics()
                .also { shadowOf(it).set(CameraCharacteristics.LENS_FACING, facing) })
        }
        val id = signIn("singer")
        openLobby()
        openCameraStream()
        waitFor("Camera 1")
        rule.onNodeWithText("開始直播").performClick()
        waitFor("● LIVE")
        // "● LIVE" shows before the push has connected: wait for the one push.
        rule.waitUntil(10_000) { server.live.pushes.isNotEmpty() }
        assertEquals(1, server.live.pushes.size)
        // The app's own client must list exactly one live room, named "鏡頭直播"; no title is typed in
        // this test.
        assertEquals(listOf("鏡頭直播"), runBlocking { NetworkModule.api.liveList().body()!!.live.map { it.title } })

        rule.onNodeWithContentDescription("切換鏡頭").performClick()
        waitFor("Camera 0")
        // The preview source is taken before the stop, so its private cameraId can be read
        // afterwards.
        val camera = RtmpEngine.previewSource()
        rule.onNodeWithContentDescription("停止直播").performClick()
        waitFor("直播已結束")
        rule.waitUntil(10_000) { server.live.pushes.isEmpty() }
        assertEquals("ended", room("鏡頭直播").status)
        assertNull("the camera is let go", ReflectionHelpers.getField<MutableStateFlow<String?>>(camera, "cameraId").value)

        // Started again (on a plan with rooms to spare) the server opens a room but the push cannot
        // start; the stop button still ends that room.
        server.users[id] = server.users[id]!!.copy(subscription_plan = "zhiyin")
        rule.onNodeWithText("開始直播").performClick()
        waitFor("開台錯誤")
        rule.onNodeWithContentDescription("停止直播").performClick()
        rule.waitUntil(10_000) { server.live.rooms.size == 2 && server.live.rooms.values.all { it.status == "ended" } }
    }

    @Test
    fun withoutACameraTheWebBroadcasterOpensWithTheSessionAndGetsCameraAndMicrophone() {
        // The camera is already allowed, so each page asks for the microphone alone.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        signIn("webcaster")
        val lobby = openLobby()
        rule.onNodeWithText("開播", useUnmergedTree = true).performClick()
        rule.onNode(hasSetTextAction()).performTextInput("帝女花 + 香夭")
        rule.onNodeWithText("① 用手機鏡頭直播").performClick()
        // The camera page asks for the microphone alone; refusing it must keep the typed title and
        // offer the web fallback.
        val refused = lobby.answerMicrophone(grant = false)
        assertArrayEquals(arrayOf(Manifest.permission.RECORD_AUDIO), refused.requestedPermissions)
        waitFor("鏡頭啟動失敗")
        rule.onNodeWithText("帝女花 + 香夭").assertExists()
        rule.onNodeWithText("改用網頁開播").performClick()
        lobby.answerMicrophone(grant = true, after = refused)

        val web = shadowOf(lobby.find(WebView::class.java))
        // The broadcaster page must load from the server with the title in its query, and
        // CookieManager must hold the canton_session cookie for it.
        assertTrue(web.lastLoadedUrl, web.lastLoadedUrl.startsWith("${server.baseUrl}/canton/v3/live/broadcast?title="))
        assertTrue(CookieManager.getInstance().getCookie(server.baseUrl).contains("canton_session="))
        var granted: Array<String>? = null
        // Calls the page's WebChromeClient directly with video, audio and MIDI requested; only
        // video and audio may come back granted.
        web.webChromeClient.onPermissionRequest(object : PermissionRequest() {
            override fun getOrigin() = Uri.parse(server.baseUrl)
            override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE, RESOURCE_MIDI_SYSEX)
            override fun grant(resources: Array<String>) { granted = resources }
            override fun deny() {}
        })
        assertArrayEquals(arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE), granted)

        // Leaving (back, as the gesture sends it) ends the page and its capture.
        lobby.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitFor("直播大廳")
        // wasDestroyCalled on the shadow shows the WebView itself was destroyed, not just hidden.
        rule.waitUntil(10_000) { web.wasDestroyCalled() }
    }

    @Test
    fun aViewerWatchesJoinsTheCountChatsAndLeavesWithoutEndingTheRoom() {
        val host = Host("hostC")
        // The host starts the room and posts chat before the app opens, so the viewer must load
        // the earlier message.
        val id = host.post("api/live/v4/start", "stream_title" to "香夭", "stream_type" to "演唱")["stream_id"].asInt
        host.post("api/live/$id/chat", "content" to "歡迎收睇")
        signIn("fan")
        val lobby = openLobby()
        waitFor("香夭")
        rule.onNodeWithText("香夭").performClick()

        // The viewer's join raises the count to 1.
        waitFor("👁 1 人觀看")
        val video = lobby.find(VideoView::class.java)
        // Private VideoView fields read by reflection: the URI must be the room's hls_url and the
        // headers must carry the session cookie.
        assertEquals(room("香夭").hls_url, ReflectionHelpers.getField<Uri>(video, "mUri").toString())
        assertTrue(ReflectionHelpers.getField<Map<String, String>>(video, "mHeaders")["Cookie"]!!.contains("canton_session="))
        waitFor("歡迎收睇")
        rule.onNode(hasSetTextAction()).performTextInput("好聽！")
        // The send button is the clickable sibling of the chat field.
        rule.onNode(hasClickAction() and hasAnySibling(hasSetTextAction())).performClick()
        // Leaving out nodes with a text action skips the input, so this waits for the message in
        // the chat itself.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("好聽！") and !hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        // A viewer gets no 收台 button.
        rule.onNodeWithText("收台").assertDoesNotExist()

        Espresso.pressBack()
        waitFor("直播大廳")
        // Back leaves the room: its viewer count drops to 0 while its status stays live.
        rule.waitUntil(10_000) { room("香夭").viewers == 0 }
        assertEquals("live", room("香夭").status)
    }

    @Test
    fun theHostEndsTheStream() {
        signIn("hostD")
        // Started through the app's client, so the room belongs to the signed-in hostD, who can
        // end it.
        runBlocking { NetworkModule.api.liveV4Start(mapOf("stream_title" to "收尾場", "stream_type" to "教學")) }
        openLobby()
        waitFor("收尾場")
        rule.onNodeWithText("收尾場").performClick()
        waitFor("收台")
        rule.onNodeWithText("收台").performClick()
        waitFor("直播已經結束")
        // Ending from the room page marks the server's room ended.
        assertEquals("ended", room("收尾場").status)
    }
}
