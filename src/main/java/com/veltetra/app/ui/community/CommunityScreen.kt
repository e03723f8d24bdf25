/*
 * Shows the community feed, with dialogs to comment on posts and to create new ones. The screen
 * composable owns the feed's MutableState holders (posts, loading, error, toast, selected post)
 * and passes them to the top-level helpers. load, like and repost each launch on the screen's
 * coroutine scope and do their network calls on Dispatchers.IO. A successful like or repost calls
 * load again, so the counts shown always come from a fresh fetch rather than a local edit. The
 * comments and create dialogs keep their own state and report back through callbacks that close
 * them or trigger a reload.
 */
package com.veltetra.app.ui.community

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.MediaController
import android.widget.VideoView
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.veltetra.app.data.api.NetworkModule
import com.veltetra.app.data.api.SessionManager
import com.veltetra.app.data.model.Post
import com.veltetra.app.data.model.PostComment
import com.veltetra.app.ui.theme.BrandGold
import com.veltetra.app.ui.theme.BrandRed
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The state is held with remember, not rememberSaveable, so a configuration change rebuilds it
 * empty. The composable then re-enters composition, and LaunchedEffect(Unit) fetches again. A
 * non-null selectedPost is the only thing that opens the comments dialog.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommunityScreen(navController: NavController) {
    val posts = remember { mutableStateOf<List<Post>>(emptyList()) }
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    var showCreate by remember { mutableStateOf(false) }
    val selectedPost = remember { mutableStateOf<Post?>(null) }
    val toast = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // Keyed on Unit, so the first load runs once per entry into composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { load(scope, loading, posts, error) }

    // The floating button opens the create dialog only when a session exists and otherwise goes to
    // the login route. So this screen sets showCreate to true only for a logged-in user.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("社區") },
                actions = {
                    if (!SessionManager.isLoggedIn()) {
                        TextButton(onClick = { navController.navigate("login") }) { Text("登入") }
                    }
                    CommunityTopBarActions(navController)
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.surface)
            )
        },
        floatingActionButton = {
            FloatingActionButton(
                onClick = {
                    if (SessionManager.isLoggedIn()) showCreate = true
                    else navController.navigate("login")
                },
                containerColor = BrandGold
            ) { Text("+") }
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { padding ->
        CommunityScreenContent(navController, scope, context, loading, error, posts, selectedPost, toast)(padding)
    }

    if (showCreate) {
        // CreatePostDialog calls onPosted only after the server reports success. The dialog is
        // closed first, then the message is put in toast, then the feed is refetched so the new
        // post appears.
        CreatePostDialog(onDismiss = { showCreate = false }, onPosted = { msg -> showCreate = false; toast.value = msg; load(scope, loading, posts, error) })
    }

    // onDismiss clears the selection, which removes the dialog. onChanged refetches the feed so
    // the comment count on the card reflects a comment just sent.
    selectedPost.value?.let { post ->
        CommentsDialog(post = post, onDismiss = { selectedPost.value = null }, onChanged = { load(scope, loading, posts, error) })
    }
}

// loading is set before the launch so the spinner appears straight away. The error is cleared
// before fetching; on failure the previous posts stay in state.
internal fun load(scope: CoroutineScope, loading: MutableState<Boolean>, posts: MutableState<List<Post>>, error: MutableState<String?>) {
        loading.value = true
        scope.launch {
            try {
                error.value = null
                withContext(Dispatchers.IO) { loadPosts(posts, error) }
            } catch (e: Exception) {
                // If the exception has no message, only the prefix is shown.
                error.value = "網絡錯誤: ${e.message ?: ""}"
            } finally {
                // In finally, so the spinner stops after success, after failure and after
                // cancellation of the coroutine.
                loading.value = false
            }
        }
}

/**
 * Without a session it navigates to login and makes no call. A failure in likePost is caught
 * silently, with no message and no reload. On success the whole feed is refetched instead of
 * bumping the count in place.
 */
internal fun like(navController: NavController, scope: CoroutineScope, loading: MutableState<Boolean>, posts: MutableState<List<Post>>, error: MutableState<String?>, post: Post) {
        if (!SessionManager.isLoggedIn()) { navController.navigate("login"); return }
        scope.launch {
            try {
                withContext(Dispatchers.IO) { likePost(post) }
                load(scope, loading, posts, error)
            } catch (_: Exception) {}
        }
}

/**
 * The boolean from repostOk picks both the toast text and whether the feed is refetched. A thrown
 * exception gives the same failure toast as a false result. The comment text is passed to repostOk
 * unchanged.
 */
internal fun repost(navController: NavController, scope: CoroutineScope, toast: MutableState<String?>, loading: MutableState<Boolean>, posts: MutableState<List<Post>>, error: MutableState<String?>, post: Post, comment: String) {
        if (!SessionManager.isLoggedIn()) { navController.navigate("login"); return }
        scope.launch {
            try {
                val ok = withContext(Dispatchers.IO) { repostOk(post, comment) }
                toast.value = if (ok) "🔁 轉發成功！" else "轉發失敗"
                if (ok) load(scope, loading, posts, error)
            } catch (_: Exception) { toast.value = "轉發失敗" }
        }
}

internal fun setCommentsFor(commentsFor: MutableState<Post?>, post: Post?) { commentsFor.value = post }

internal fun setToast(toast: MutableState<String?>, message: String?) { toast.value = message }

/**
 * Holds no state of its own, and every action goes out through a callback. onShare receives the
 * post, while the other callbacks take no argument, so the caller must bind the post for them.
 */
@Composable
internal fun PostCard(
    post: Post,
    onLike: () -> Unit,
    onComment: () -> Unit,
    onRepost: () -> Unit,
    onShare: (Post) -> Unit
) {
    val context = LocalContext.current
    Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)) {
        Column(modifier = Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier
                        .size(32.dp)
                        .clip(RoundedCornerShape(50))
                        .background(BrandGold.copy(alpha = 0.15f)),
                    contentAlignment = Alignment.Center
                ) { Text("🎭", fontSize = 16.sp) }
                Spacer(Modifier.width(8.dp))
                Column(modifier = Modifier.weight(1f)) {
                    // A blank author name falls back to a fixed display name.
                    Text(
                        post.author.ifBlank { "曲友" },
                        fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
                        color = MaterialTheme.colorScheme.onBackground
                    )
                    // For a timestamp laid out as yyyy-MM-ddTHH:mm:ss, take(16) keeps up to the
                    // minutes and the T becomes a space. A shorter string is kept whole, because
                    // take does not throw.
                    Text(
                        post.created_at.take(16).replace("T", " "),
                        fontSize = 11.sp,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                // The circle badge appears only when a circle name is set. Text-only posts with no
                // circle show no badge.
                if (post.circle.isNotBlank()) {
                    Surface(
                        shape = RoundedCornerShape(50),
                        color = BrandRed.copy(alpha = 0.12f),
                        contentColor = BrandRed
                    ) { Text(post.circle, modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp), fontSize = 10.sp) }
                }
                // The repost badge needs post_type to equal exactly "repost". The quoted original
                // below is shown on its own test, whenever original is non-null.
                if (post.post_type == "repost") {
                    Spacer(Modifier.width(4.dp))
                    Surface(
                        shape = RoundedCornerShape(50),
                        color = BrandGold.copy(alpha = 0.12f),
                        contentColor = BrandGold
                    ) { Text("轉發", modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp), fontSize = 9.sp) }
                }
            }
            Spacer(Modifier.height(8.dp))
            // When the title is blank, both the title and its spacer are skipped, so the content
            // sits right under the header.
            if (post.title.isNotBlank()) {
                Text(post.title, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, fontFamily = FontFamily.Serif, maxLines = 2, overflow = TextOverflow.Ellipsis, color = MaterialTheme.colorScheme.onBackground)
                Spacer(Modifier.height(4.dp))
            }
            // Long content is cut to six lines with an ellipsis. The full text is not reachable
            // from the card.
            Text(post.content, fontSize = 13.sp, maxLines = 6, overflow = TextOverflow.Ellipsis, color = MaterialTheme.colorScheme.onBackground)
            // Repost original quote
            post.original?.let { orig ->
                Spacer(Modifier.height(6.dp))
                Surface(shape = RoundedCornerShape(8.dp), color = BrandGold.copy(alpha = 0.06f)) {
                    Column(modifier = Modifier.padding(8.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("🔁", fontSize = 12.sp); Spacer(Modifier.width(4.dp))
                            Text(orig.author, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
                        }
                        Text(orig.content, fontSize = 11.sp, maxLines = 2, overflow = TextOverflow.Ellipsis, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
            }
            // Media gallery — support image and video
            if (post.media_url.isNotBlank()) {
                Spacer(Modifier.height(8.dp))
                // media_url holds a comma-separated list. For example, "a.jpg, ,b.mp4" becomes
                // ["a.jpg", "b.mp4"]: each entry is trimmed and blank entries are dropped.
                val urls = post.media_url.split(",").map { it.trim() }.filter { it.isNotBlank() }
                for (raw in urls) {
                    // Any entry starting with http (which includes https) is used as is. Every
                    // other entry is treated as a relative path and appended to a fixed static
                    // base.
                    val url = if (raw.startsWith("http")) raw else "https://media-host.example/canton/static/$raw"
                    // The type is decided only by the file extension of the raw entry, and the
                    // match is case-sensitive. So "clip.MP4" takes the image branch.
                    val isVideo = raw.endsWith(".mp4") || raw.endsWith(".mov") || raw.endsWith(".webm") || raw.endsWith(".m4v")
                    if (isVideo) {
                        VideoPlayer(url)
                    } else {
                        // Images are cropped into a fixed 200dp-high box, whatever their aspect
                        // ratio.
                        AsyncImage(
                            model = url,
                            contentDescription = null,
                            contentScale = ContentScale.Crop,
                            modifier = Modifier.fillMaxWidth().height(200.dp).clip(RoundedCornerShape(10.dp)).background(MaterialTheme.colorScheme.surface)
                        )
                    }
                    Spacer(Modifier.height(6.dp))
                }
            }
            // Actions
            Spacer(Modifier.height(8.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The counts come from the Post object. They change only when the feed is
                // refetched after a like, comment or repost.
                IconButton(onClick = onLike, modifier = Modifier.size(28.dp)) { Text("❤") }; Text("${post.likes}", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                Spacer(Modifier.width(16.dp))
                IconButton(onClick = onComment, modifier = Modifier.size(28.dp)) { Text("💬") }; Text("${post.comments}", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                Spacer(Modifier.width(16.dp))
                IconButton(onClick = onRepost, modifier = Modifier.size(28.dp)) { Text("🔁") }; Text("${post.reposts}", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                Spacer(Modifier.weight(1f))
                IconButton(onClick = { onShare(post) }, modifier = Modifier.size(28.dp)) { Text("↗") }
            }
        }
    }
}

/**
 * A play button is drawn first, and the VideoView is created only after a tap, so nothing streams
 * until the user asks. playing is remembered per url, so a different url resets the view to the
 * button.
 */
@Composable
private fun VideoPlayer(url: String) {
    val context = LocalContext.current
    var playing by remember(url) { mutableStateOf(false) }
    Box(modifier = Modifier.fillMaxWidth().height(210.dp).clip(RoundedCornerShape(10.dp)).background(Color.Black), contentAlignment = Alignment.Center) {
        if (playing) {
            AndroidView(
                factory = { ctx ->
                    VideoView(ctx).apply {
                        setVideoPath(NetworkModule.resolve(url))
                        setMediaController(MediaController(ctx))
                        // The factory runs once when the AndroidView is created. Playback starts
                        // at once because the tap has already happened.
                        start()
                    }
                },
                modifier = Modifier.fillMaxSize()
            )
        } else {
            IconButton(
                onClick = { playing = true },
                modifier = Modifier.size(56.dp).background(Color.Black.copy(alpha = 0.5f), RoundedCornerShape(50))
            ) {
                Text("▶", color = Color.White)
            }
        }
    }
}

/**
 * All state is local to the dialog and is discarded when selectedPost is cleared. Reopening the
 * dialog fetches the comments again.
 */
@Composable
private fun CommentsDialog(post: Post, onDismiss: () -> Unit, onChanged: () -> Unit) {
    var comments by remember { mutableStateOf<List<PostComment>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var input by remember { mutableStateOf("") }
    var sending by remember { mutableStateOf(false) }
    var err by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // loading is set to false after the first fetch and is never set back to true. So a refetch
    // after a send replaces the list without a spinner. A failed fetch keeps the current list and
    // shows no error. A null body becomes an empty list.
    fun load() {
        scope.launch {
            try { withContext(Dispatchers.IO) { comments = NetworkModule.api.postComments(post.id).body().orEmpty() } }
            catch (_: Exception) {}
            loading = false
        }
    }

    fun send() {
        val text = input.trim()
        // Blank input and a send already in flight are both ignored. The button's enabled flag
        // applies the same two conditions.
        if (text.isNotBlank() && !sending) {
            sending = true
            scope.launch {
                try {
                    // A send counts as successful only when the body is present and success is
                    // true. A missing body counts as a failure.
                    val ok = withContext(Dispatchers.IO) { NetworkModule.api.addComment(post.id, mapOf("content" to text)).body()?.success == true }
                    // On success the input is cleared, the comment list is refetched, and
                    // onChanged tells the screen to refetch the feed so the count updates.
                    if (ok) { input = ""; err = null; load(); onChanged() } else err = "發送失敗"
                } catch (_: Exception) { err = "網絡錯誤" }
                // Reached after both outcomes, because the catch swallows the exception. This
                // re-enables the button.
                sending = false
            }
        }
    }

    // Keyed on the post id, so a different post shown in the same dialog triggers a new fetch.
    LaunchedEffect(post.id) { load() }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("關閉") } },
        title = {
            Text(
                "評論 · ${post.title.take(10)}",
                fontSize = 16.sp,
                fontFamily = FontFamily.Serif
            )
        },
        text = {
            Column(modifier = Modifier.fillMaxWidth().heightIn(max = 420.dp)) {
                // The order of checks matters: spinner while loading, then a placeholder for an
                // empty list, then the list itself.
                if (loading) {
                    Box(modifier = Modifier.fillMaxWidth().padding(20.dp), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(modifier = Modifier.size(26.dp), strokeWidth = 2.dp)
                    }
                } else if (comments.isEmpty()) {
                    Text("暫時未有評論，講兩句？", fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                } else {
                    // weight(1f) inside the height-capped column lets the list scroll while the
                    // error text and the input row stay visible. Keys come from PostComment::id,
                    // and Compose throws if two items share a key.
                    LazyColumn(modifier = Modifier.weight(1f)) {
                        items(comments, key = PostComment::id) { c ->
                            Row(modifier = Modifier.padding(vertical = 6.dp)) {
                                Column(modifier = Modifier.weight(1f)) {
                                    Text(c.author, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                                    Text(c.content, fontSize = 13.sp, fontFamily = FontFamily.Serif)
                                    Text(c.created_at.take(16).replace("T", " "), fontSize = 10.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                                }
                            }
                            HorizontalDivider()
                        }
                    }
                }
                err?.let { Text(it, color = MaterialTheme.colorScheme.error, fontSize = 11.sp) }
                Spacer(Modifier.height(8.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(
                        value = input, onValueChange = { input = it },
                        modifier = Modifier.weight(1f),
                        textStyle = androidx.compose.ui.text.TextStyle(fontSize = 13.sp),
                        placeholder = { Text("寫評論…", fontSize = 13.sp) },
                        maxLines = 3
                    )
                    Spacer(Modifier.width(6.dp))
                    FilledIconButton(
                        onClick = { send() },
                        enabled = !sending && input.isNotBlank(),
                        modifier = Modifier.size(40.dp),
                        colors = IconButtonDefaults.filledIconButtonColors(containerColor = BrandGold)
                    ) {
                        if (sending) CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                        else Text("➤")
                    }
                }
            }
        }
    )
}

/**
 * Title, content and circle use rememberSaveable and survive recreation. The picked files and the
 * busy flags use plain remember and are lost.
 */
@Composable
private fun CreatePostDialog(
    onDismiss: () -> Unit,
    onPosted: (String) -> Unit
) {
    val titleState = rememberSaveable { mutableStateOf("") }
    val contentState = rememberSaveable { mutableStateOf("") }
    val circleState = rememberSaveable { mutableStateOf<String?>(null) }
    val pickedUrisState = remember { mutableStateOf<List<Uri>>(emptyList()) }
    val uploadingState = remember { mutableStateOf(false) }
    val submittingState = remember { mutableStateOf(false) }
    val errState = remember { mutableStateOf<String?>(null) }
    // The delegates read and write the same state objects that are passed to
    // CreatePostDialogContent. Edits made there are seen here when posting.
    val title by titleState
    val content by contentState
    var pickedUris by pickedUrisState
    var uploading by uploadingState
    var submitting by submittingState
    var err by errState
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // No chip chosen means no circle: the empty string is sent then.
    val circles = listOf("初學者圈", "平喉圈", "子喉圈", "曲譜分享", "活動約局")

    // New picks are appended after the existing ones. A URI already picked is skipped, so picking
    // the same file twice uploads it once.
    val imagePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        if (uris.isNotEmpty()) pickedUris = pickedUris + uris.filter { it !in pickedUris }
    }
    val videoPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        if (uris.isNotEmpty()) pickedUris = pickedUris + uris.filter { it !in pickedUris }
    }

    // Uploads every picked file; null when nothing is picked or any upload fails
    suspend fun uploadPicked(ctx: Context): Pair<String, String>? {
        if (pickedUris.isEmpty()) return null
        val urls = mutableListOf<String>()
        var hasVideo = false
        return withContext(Dispatchers.IO) {
            try {
                for (uri in pickedUris) {
                    // A file whose stream cannot be opened is skipped silently. If every file is
                    // skipped, urls stays empty and the result is null.
                    val bytes = ctx.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: continue
                    val mime = ctx.contentResolver.getType(uri) ?: "application/octet-stream"
                    // The first matching branch wins. For example, image/jpeg gives jpg,
                    // video/quicktime gives mov, video/webm is caught before the generic video
                    // branch, video/3gpp gives mp4, and an unknown type gives jpg.
                    val ext = when {
                        mime.contains("png") -> "png"; mime.contains("webp") -> "webp"; mime.contains("gif") -> "gif"
                        mime.contains("jpeg") || mime.contains("jpg") -> "jpg"
                        mime.contains("webm") -> "webm"; mime.contains("quicktime") -> "mov"
                        mime.startsWith("video") -> "mp4"; else -> "jpg"
                    }
                    if (mime.startsWith("video")) hasVideo = true
                    // Each file is sent as a form field named "file" with the original MIME type.
                    // Only the file name's extension comes from the mapping above.
                    val part = MultipartBody.Part.createFormData("file", "upload.$ext", bytes.toRequestBody(mime.toMediaType()))
                    // Uploads run one after another, in the order the files were picked.
                    val resp = NetworkModule.api.uploadMedia(part)
                    val body = resp.body()
                    if (resp.isSuccessful && body != null && body.success && body.url.isNotBlank()) {
                        urls.add(body.url)
                    } else {
                        // One rejected upload aborts the whole batch and discards URLs already
                        // uploaded. The caller then receives null and publishes nothing.
                        return@withContext null
                    }
                }
            } catch (_: Exception) {
                return@withContext null
            }
            // For example, two images give ("u1,u2", "image"), and any video in the batch makes
            // the type "video". The comma join matches the split that PostCard uses to read
            // media_url.
            if (urls.isEmpty()) null else urls.joinToString(",") to (if (hasVideo) "video" else "image")
        }
    }

    // Every dismiss path (outside tap, cancel, close icon) is ignored while submitting, so the
    // request cannot be abandoned mid-flight.
    AlertDialog(
        onDismissRequest = { if (!submitting) onDismiss() },
        confirmButton = {
            Button(
                onClick = {
                    if (title.isBlank() || content.isBlank()) { err = "標題與內容都要寫"; return@Button }
                    submitting = true; err = null
                    scope.launch {
                        try {
                            uploading = true
                            // uploading is true only while the files are being uploaded, not
                            // during the createPost call.
                            val uploaded = uploadPicked(context)
                            uploading = false
                            // Picked files that did not all upload: the post is not sent as text.
                            if (uploaded == null && pickedUris.isNotEmpty()) { err = "發佈失敗"; submitting = false; return@launch }
                            // A missing user id is sent as an empty string. With no media
                            // uploaded, media_url is empty and media_type is "text".
                            val created = withContext(Dispatchers.IO) {
                                NetworkModule.api.createPost(mapOf(
                                    "user_id" to SessionManager.userId?.toString().orEmpty(),
                                    "author_name" to SessionManager.username,
                                    "title" to title, "content" to content,
                                    "circle" to circleState.value.orEmpty(), "media_url" to (uploaded?.first ?: ""),
                                    "media_type" to (uploaded?.second ?: "text"),
                                ))
                            }
                            // On success submitting is left true, because onPosted closes the
                            // dialog. On failure the flag is reset so the user can retry.
                            if (created.body()?.success == true) onPosted("帖子已發佈") else { err = "發佈失敗"; submitting = false }
                        } catch (_: Exception) { uploading = false; err = "網絡錯誤"; submitting = false }
                    }
                },
                enabled = !submitting
            ) { if (submitting) CircularProgressIndicator(modifier = Modifier.size(18.dp)) else Text("發佈") }
        },
        dismissButton = {
            TextButton(onClick = { if (!submitting) onDismiss() }) { Text("取消") }
        },
        title = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("發佈新帖", fontFamily = FontFamily.Serif)
                Spacer(Modifier.weight(1f))
                IconButton(onClick = { if (!submitting) onDismiss() }, modifier = Modifier.size(28.dp)) { Text("✕") }
            }
        },
        text = {
            CreatePostDialogContent(titleState, contentState, imagePicker, videoPicker, submittingState,
                pickedUrisState, uploadingState, circles, circleState, errState)()
        }
    )
}
