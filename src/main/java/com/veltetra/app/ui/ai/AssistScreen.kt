/*
 * Shows an assistant screen with two tabs, chosen by one saved mode string: a question-and-answer
 * chat and a sung-take scoring flow. The chat tab keeps its messages in memory. It appends a
 * placeholder entry, fetches the answer off the main thread, then swaps the placeholder for the
 * finished entry. The scoring tab records the microphone to an m4a file in the app cache, can play
 * it back, and sends that file for scoring. ScoreRow and scoreRating only format values that the
 * scoring tab already holds. Both tabs call the same CantonApi passed into AssistScreen.
 */
package com.veltetra.app.ui.ai

import android.Manifest
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import com.veltetra.app.data.api.CantonApi
import com.veltetra.app.data.api.NetworkModule
import com.veltetra.app.data.model.AIScoreResponse
import com.veltetra.app.ui.theme.BrandGold
import com.veltetra.app.ui.theme.BrandRed
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * AI 助手畫面：分「粵語問答」同「實時評分」兩個分頁。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AssistScreen(navController: NavController, api: CantonApi = NetworkModule.api) {
    // rememberSaveable keeps the chosen tab across configuration changes. Any value other than
    // "chat" is treated as the score tab, both by the tab index and by the branch that picks the
    // tab content.
    var mode by rememberSaveable { mutableStateOf("chat") } // "chat" 或 "score"
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("AI 助手", fontWeight = FontWeight.SemiBold) },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.Filled.ArrowBack, contentDescription = "返回", tint = MaterialTheme.colorScheme.onSurface)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.surface)
            )
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { p ->
        Column(modifier = Modifier.padding(p).fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // The index is derived from mode, so the order of the two Tab calls below must stay
            // chat first, score second.
            TabRow(
                selectedTabIndex = if (mode == "chat") 0 else 1
            ) {
                Tab(selected = mode == "chat", onClick = { mode = "chat" }, text = { Text("粵語問答", fontFamily = FontFamily.Serif, fontSize = 13.sp, color = if (mode == "chat") BrandGold else MaterialTheme.colorScheme.onSurfaceVariant) })
                Tab(selected = mode == "score", onClick = { mode = "score" }, text = { Text("實時評分", fontFamily = FontFamily.Serif, fontSize = 13.sp, color = if (mode == "score") BrandGold else MaterialTheme.colorScheme.onSurfaceVariant) })
            }
            // Only one tab is composed at a time. Switching tabs discards the other tab's
            // remembered state, such as the chat history, a recorded take or a score, and leaving
            // ScoreTab also runs its onDispose cleanup.
            if (mode == "chat") ChatTab(api) else ScoreTab(api)
        }
    }
}

// ── 粵曲問答：輸入問題，AI 老師回答 ─────────────────────────────────
@Composable
private fun ChatTab(api: CantonApi) {
    var question by remember { mutableStateOf("") }
    // The list is replaced with a new list on every change rather than mutated, so Compose sees a
    // new value and recomposes. While loading is true, its last entry is the pending placeholder.
    var messages by remember { mutableStateOf(listOf<ChatItem>()) }
    var loading by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // The blank check and the loading guard allow at most one request in flight. So the
    // placeholder is always the last entry when the coroutine's dropLast(1) runs. Surrounding
    // spaces are trimmed before sending.
    fun ask() {
        val q = question.trim()
        if (q.isBlank() || loading) return
        messages = messages + ChatItem(question = q, answer = "", loading = true)
        loading = true
        // The field is cleared right away, and the captured q still holds the text for the request
        // and the finished entry.
        question = ""
        scope.launch {
            // Any Exception from askChat becomes the answer text, so the entry always completes
            // and the failure shows inside the chat rather than as a separate error.
            val ans = try { withContext(Dispatchers.IO) { askChat(api, q) } } catch (e: Exception) { "網絡錯誤: ${e.message ?: ""}" }
            // Swaps the placeholder for a finished item with the same question, leaving earlier
            // entries untouched.
            messages = messages.dropLast(1) + ChatItem(question = q, answer = ans, loading = false)
            loading = false
        }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        // The hint screen shows until the first question is sent. After that the list is never
        // emptied again while this tab stays composed.
        if (messages.isEmpty()) {
            // weight, not fillMaxSize: the question field below keeps its room.
            Column(modifier = Modifier.weight(1f).fillMaxWidth(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(Icons.Filled.AutoAwesome, contentDescription = null, modifier = Modifier.size(48.dp), tint = BrandGold)
                Spacer(Modifier.height(8.dp))
                Text("粤曲 AI 老師", color = MaterialTheme.colorScheme.onBackground, fontSize = 18.sp, fontWeight = FontWeight.SemiBold, fontFamily = FontFamily.Serif)
                Spacer(Modifier.height(4.dp))
                Text("試下問：「帝女花講咩故事？」「子喉同平喉有咩分別？」", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
            }
        } else {
            // weight(1f) gives the list all the height left above the input row, so the row stays
            // pinned at the bottom.
            LazyColumn(modifier = Modifier.weight(1f), contentPadding = PaddingValues(12.dp)) {
                // Items are addressed by index. Each entry shows the question bubble aligned to
                // the end and the answer bubble below it.
                items(messages.size) { i ->
                    val m = messages[i]
                    Column(modifier = Modifier.fillMaxWidth()) {
                        Surface(color = BrandGold.copy(alpha = 0.25f), shape = RoundedCornerShape(10.dp), modifier = Modifier.align(Alignment.End)) {
                            Text(m.question, modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp), color = MaterialTheme.colorScheme.onSurface, fontSize = 13.sp)
                        }
                        Spacer(Modifier.height(6.dp))
                        Surface(color = MaterialTheme.colorScheme.surfaceVariant, shape = RoundedCornerShape(10.dp)) {
                            // A pending entry shows a small spinner inside its own bubble instead
                            // of answer text.
                            if (m.loading) {
                                Row(modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                                    CircularProgressIndicator(modifier = Modifier.size(12.dp), strokeWidth = 2.dp)
                                    Spacer(Modifier.width(6.dp)); Text("AI 思考中…", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                                }
                            } else {
                                Text(m.answer, modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp), color = MaterialTheme.colorScheme.onSurface, fontSize = 13.sp, lineHeight = 19.sp)
                            }
                        }
                        Spacer(Modifier.height(10.dp))
                    }
                }
                // While a request runs, one more spinner row is added after the last entry,
                // alongside the spinner in the placeholder bubble.
                if (loading) item { CircularProgressIndicator(modifier = Modifier.size(20.dp).padding(8.dp), color = BrandGold, strokeWidth = 2.dp) }
            }
        }
        Surface(color = MaterialTheme.colorScheme.surface) {
            Row(modifier = Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = question, onValueChange = { question = it },
                    modifier = Modifier.weight(1f), singleLine = true,
                    placeholder = { Text("問下粵曲...", fontSize = 12.sp) }, shape = RoundedCornerShape(50)
                )
                Spacer(Modifier.width(8.dp))
                // The button is the only caller of ask, since the field has no keyboard action.
                // Disabling it while loading matches the guard inside ask.
                FilledIconButton(
                    onClick = { ask() }, modifier = Modifier.size(48.dp), enabled = !loading
                ) { Icon(Icons.Filled.Send, contentDescription = "送出", modifier = Modifier.size(20.dp)) }
            }
        }
    }
}

// ── 錄音評分：錄音 → 交 AI 評分 ─────────────────────────────────────
@Composable
private fun ScoreTab(api: CantonApi) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var recording by remember { mutableStateOf(false) }
    // Holds the live recorder. It is non-null only between a successful start and the next stop or
    // disposal.
    val recorderRef = remember { mutableStateOf<MediaRecorder?>(null) }
    // Points at the latest take and is kept after stopping, so evaluation and playback can use it
    // until a new take replaces it.
    var recordingFile by remember { mutableStateOf<File?>(null) }
    var loading by remember { mutableStateOf(false) }
    var result by remember { mutableStateOf<AIScoreResponse?>(null) }
    var errorMsg by remember { mutableStateOf<String?>(null) }

    // onDispose runs when the tab leaves composition. stop() and release() are guarded separately,
    // so release still runs if stop throws, for example when no audio data has been captured yet.
    DisposableEffect(Unit) { onDispose {
        try { recorderRef.value?.stop() } catch (_: Exception) {}
        try { recorderRef.value?.release() } catch (_: Exception) {}
        recorderRef.value = null
    } }

    fun startRecording() {
        var rec: MediaRecorder? = null
        try {
            // The current time in milliseconds makes each take's file name distinct within the
            // cache directory.
            val file = File(context.cacheDir, "ai_take_${System.currentTimeMillis()}.m4a")
            // The constructor that takes a Context exists from Android S (API 31). Older versions
            // fall back to the deprecated no-argument constructor.
            rec = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(context) else @Suppress("DEPRECATION") MediaRecorder()
            // MediaRecorder needs this order: source, then output format, then encoder and its
            // settings, then output file, then prepare and start. Out of order, it throws
            // IllegalStateException, which the catch below turns into the error message.
            rec.setAudioSource(MediaRecorder.AudioSource.MIC)
            rec.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            rec.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            // 44.1 kHz sampling and 128 kbps AAC in an MPEG-4 container, matching the .m4a file
            // name.
            rec.setAudioSamplingRate(44100)
            rec.setAudioEncodingBitRate(128000)
            rec.setOutputFile(file.absolutePath)
            rec.prepare(); rec.start()
            // State is set only after start() succeeds. A failed start releases its recorder and
            // keeps any earlier take and its recordingFile. A new take clears the old result and
            // error.
            recorderRef.value = rec; recordingFile = file; recording = true; result = null; errorMsg = null
        } catch (e: Exception) { rec?.release(); errorMsg = "開始錄音失敗：${e.message ?: ""}（檢查麥克風權限）" }
    }
    // stop() can throw when a take is too short to hold valid data. It is caught so that release,
    // clearing the holder and resetting recording still happen.
    fun stopRecording() {
        try { recorderRef.value?.stop() } catch (_: Exception) {}
        recorderRef.value?.release(); recorderRef.value = null; recording = false
    }
    // Returns at once if there is no take. Setting loading disables the evaluate button and clears
    // any earlier error before the request.
    fun evaluate() {
        val file = recordingFile ?: return
        loading = true; errorMsg = null
        scope.launch {
            try {
                val resp = withContext(Dispatchers.IO) { evaluateAudio(api, file) }
                val body = resp.body()
                // Success needs a successful response, a body with a score, and a total above 0.
                // For example, a 200 reply with total 0 is still reported as a failure showing
                // code 200.
                if (resp.isSuccessful && body?.score != null && body.score.total > 0) result = body
                else errorMsg = "評分失敗 (${resp.code()})，請錄長啲（至少幾秒）再試"
            } catch (e: Exception) { errorMsg = "網絡錯誤: ${e.message ?: ""}" }
            // This runs after both the success branch and the catch, because it sits outside the
            // try. So the button always becomes usable again.
            loading = false
        }
    }

    // Recording needs RECORD_AUDIO: it starts once granted; a refusal leaves the button to ask again.
    val micPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { if (it) startRecording() }

    // The column scrolls so the score panel below can still be reached on short screens.
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(Modifier.height(8.dp))
        Text("跟住伴奏唱，AI 幫你評分", fontSize = 17.sp, fontWeight = FontWeight.SemiBold, fontFamily = FontFamily.Serif, color = MaterialTheme.colorScheme.onBackground)
        Spacer(Modifier.height(6.dp))
        Text(
            "① 去「我要K歌」播伴奏 → 返嚟呢度錄音\n② 或者清唱一段，AI 都評到\n③ 錄完撳「交俾 AI 老師評分」",
            color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp, lineHeight = 18.sp
        )
        Spacer(Modifier.height(24.dp))

        // 錄音鈕
        Box(contentAlignment = Alignment.Center) {
            // The translucent halo is drawn behind the button only while recording.
            if (recording) Box(modifier = Modifier.size(110.dp).clip(RoundedCornerShape(50)).background(BrandRed.copy(alpha = 0.25f)))
            // A tap stops an active recording. Otherwise it starts at once if RECORD_AUDIO is
            // granted, or it asks for the permission and lets the launcher callback start
            // recording on grant.
            FilledIconButton(
                onClick = {
                    if (recording) stopRecording()
                    else if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) startRecording()
                    else micPermission.launch(Manifest.permission.RECORD_AUDIO)
                },
                modifier = Modifier.size(88.dp),
                colors = IconButtonDefaults.filledIconButtonColors(containerColor = if (recording) BrandRed else BrandGold)
            ) { Icon(if (recording) Icons.Filled.Stop else Icons.Filled.Mic, contentDescription = null, modifier = Modifier.size(40.dp), tint = Color.White) }
        }
        Spacer(Modifier.height(10.dp))
        // The status line checks recording first, then whether a take exists, and otherwise shows
        // the start prompt.
        Text(
            if (recording) "🔴 錄音中… 撳一下停" else if (recordingFile != null) "✅ 已錄好，可以交俾 AI 老師" else "撳一下開始錄音",
            color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp
        )
        Spacer(Modifier.height(18.dp))

        // Enabled only with a finished take and no request running. The not-recording check keeps
        // evaluation from sending a file that is still being written.
        Button(
            onClick = { evaluate() },
            modifier = Modifier.fillMaxWidth(),
            enabled = recordingFile != null && !loading && !recording,
            colors = ButtonDefaults.buttonColors(containerColor = BrandGold, contentColor = Color.White)
        ) {
            if (loading) {
                CircularProgressIndicator(modifier = Modifier.size(16.dp), color = Color.White, strokeWidth = 2.dp)
                Spacer(Modifier.width(8.dp)); Text("AI 老師聽緊…")
            } else Text("交俾 AI 老師評分", fontWeight = FontWeight.SemiBold)
        }
        // A local copy is needed because a delegated property cannot be smart-cast to non-null.
        val file = recordingFile
        if (file != null) {
            Spacer(Modifier.height(8.dp))
            // Any exception while creating or starting the player is caught and ignored, so a
            // failed playback leaves the screen unchanged.
            OutlinedButton(
                // Each player releases itself once the take has played to its end.
                onClick = { try { MediaPlayer.create(context, Uri.fromFile(file)).apply { setOnCompletionListener { it.release() } }.start() } catch (_: Exception) {} },
                modifier = Modifier.fillMaxWidth()
            ) { Icon(Icons.Filled.PlayArrow, contentDescription = null, modifier = Modifier.size(16.dp)); Spacer(Modifier.width(6.dp)); Text("播返我聽") }
        }
        if (errorMsg != null) {
            Spacer(Modifier.height(10.dp))
            // The !! relies on the null check just above, since a delegated property cannot be
            // smart-cast.
            Text(errorMsg!!, color = MaterialTheme.colorScheme.error, fontSize = 12.sp)
        }

        // The panel appears only when a result with a score is held. evaluate stores only results
        // whose total is above 0.
        result?.score?.let { s ->
            Spacer(Modifier.height(20.dp))
            Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(14.dp), color = MaterialTheme.colorScheme.surfaceVariant) {
                Column(modifier = Modifier.padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("總分", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    Text("${s.total}", fontSize = 44.sp, fontWeight = FontWeight.Bold, color = BrandGold)
                    Text(scoreRating(s.total), fontSize = 13.sp, color = BrandGold)
                    // result is copied to a local value so that rank can be smart-cast. The
                    // leaderboard line appears only when saved is true, and the rank number only
                    // when rank is present.
                    val resp = result
                    if (resp?.saved == true) {
                        Spacer(Modifier.height(4.dp))
                        Text(
                            if (resp.rank != null) "🏆 已記入唱曲排行榜 · 第 ${resp.rank.rank} 名" else "🏆 已記入唱曲排行榜",
                            fontSize = 12.sp, color = BrandGold
                        )
                    }
                    Spacer(Modifier.height(12.dp))
                    ScoreRow("🎵 音準", s.pitch); ScoreRow("🥁 節奏", s.rhythm)
                    ScoreRow("❤️ 感情", s.emotion); ScoreRow("🗣 咬字", s.diction)
                    // Only the map's values are used, joined with "；" in the map's iteration
                    // order. An empty map gives a blank string, which takeIf turns into null, so
                    // the tips line is hidden.
                    val tipsText = s.tips.values.joinToString("；").takeIf { it.isNotBlank() }
                    if (tipsText != null) {
                        Spacer(Modifier.height(10.dp))
                        Text("💡 $tipsText", fontSize = 12.sp, lineHeight = 17.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
            }
        }
        Spacer(Modifier.height(40.dp))
    }
}

/**
 * One labelled bar for a sub-score, with a fixed-width label, the bar in the middle and the number
 * at the end.
 */
@Composable
private fun ScoreRow(label: String, score: Int) {
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, modifier = Modifier.width(70.dp), fontSize = 12.sp)
        // The fill is clamped to 0..100 before scaling, while the text shows the raw value. For
        // example, 130 fills the bar and still reads "130", and -5 shows an empty bar.
        LinearProgressIndicator(
            progress = { score.coerceIn(0, 100) / 100f },
            modifier = Modifier.weight(1f).height(6.dp).clip(RoundedCornerShape(50)),
            color = BrandGold, trackColor = BrandGold.copy(alpha = 0.15f)
        )
        Text("$score", modifier = Modifier.width(32.dp), fontSize = 12.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.End)
    }
}

/**
 * Thresholds are checked from highest to lowest, and the first match wins. For example, 85 fails
 * the 90 check and matches 80. Anything under 60, including negative totals, gets the last
 * message.
 */
private fun scoreRating(total: Int): String = when {
    total >= 90 -> "名伶級數！"
    total >= 80 -> "好嘢！繼續保持"
    total >= 70 -> "有板有眼，再練吓細節"
    total >= 60 -> "初見功夫，多唱多進步"
    else -> "萬事起頭難，加油！"
}
