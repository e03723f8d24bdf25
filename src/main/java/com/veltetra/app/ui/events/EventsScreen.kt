package com.veltetra.app.ui.events

import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.veltetra.app.data.api.EventApiService
import com.veltetra.app.data.api.SessionManager
import com.veltetra.app.data.model.EventModel
import com.veltetra.app.ui.common.UpgradePayDialog
import com.veltetra.app.ui.theme.getBrandGold
import com.veltetra.app.ui.theme.getBrandRed
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

@Composable
fun EventsScreen(navController: NavController) {
    var upcoming by remember { mutableStateOf<List<EventModel>>(emptyList()) }
    var past by remember { mutableStateOf<List<EventModel>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    var showCreate by remember { mutableStateOf(false) }
    var toast by remember { mutableStateOf<String?>(null) }
    var showUpgrade by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // Reloads both lists from the server. The previous lists stay on screen until a successful
    // response replaces them.
    fun load() {
        loading = true
        scope.launch {
            try {
                withContext(Dispatchers.IO) {
                    val (content, success) = EventApiService.getEvents()
                    if (success) {
                        // A successful response with no content becomes an empty list, so both
                        // sections clear.
                        val all = content ?: emptyList()
                        // Dates compare as strings, which matches date order only because both
                        // sides are zero-padded "yyyy-MM-dd". For example, "2024-03-09" <
                        // "2024-03-10".
                        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
                        // Events dated today count as upcoming because the test is >=. Upcoming
                        // events are listed soonest first.
                        upcoming = all.filter { it.event_date >= today }.sortedBy { it.event_date }
                        // Past events are listed most recent first.
                        past = all.filter { it.event_date < today }.sortedByDescending { it.event_date }
                    } else error = "無法取得活動"
                }
            } catch (e: Exception) { error = "網絡錯誤: ${e.message ?: ""}" }
            finally { loading = false }
        }
    }

    // Keyed on Unit, so it loads once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { load() }

    // Joins the event, or leaves it when cancel is true. Logged-out users are sent to login before
    // any request is made.
    fun act(ev: EventModel, cancel: Boolean) {
        if (!SessionManager.isLoggedIn()) { navController.navigate("login"); return }
        scope.launch {
            try {
                var needUpgrade = false
                withContext(Dispatchers.IO) {
                    val (result, success, upgraded) =
                        if (cancel) EventApiService.cancelEvent(ev.id)
                        else EventApiService.joinEvent(ev.id)
                    // An upgrade response takes precedence, and its failure message is not shown
                    // as a toast.
                    if (upgraded) needUpgrade = true
                    else if (!success) toast = result.message
                }
                // Set after withContext returns, so the dialog flag is written back on the
                // caller's context.
                if (needUpgrade) showUpgrade = true
                // Reloads after a success or a failure so the counts and registration state match
                // the server. It is skipped if the request throws.
                load()
            } catch (e: Exception) {
                toast = "網絡錯誤"
            }
        }
    }

    Scaffold(
        topBar = { SectionLabel("") },
        floatingActionButton = {
            FloatingActionButton(
                onClick = { if (SessionManager.isLoggedIn()) showCreate = true else navController.navigate("login") },
                containerColor = getBrandGold(),
            ) { Text("+") }
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(innerPadding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Rows appear in this order: toast, error, spinner, upcoming events, then past events.
            toast?.let { msg -> item { Text(msg, color = getBrandGold(), fontSize = 13.sp) } }
            error?.let { msg -> item { Text(msg, color = MaterialTheme.colorScheme.error, fontSize = 13.sp) } }
            if (loading) item { CircularProgressIndicator(color = getBrandGold()) }
            // Only upcoming cards are wired to act(). Past cards get no-op callbacks and hide
            // their buttons.
            items(upcoming) { ev ->
                EventCard(ev, onCancel = { act(ev, true) }, onJoin = { act(ev, false) })
            }
            if (past.isNotEmpty()) {
                item { SectionLabel("過往活動") }
                items(past) { ev ->
                    EventCard(ev, past = true, onCancel = {}, onJoin = {})
                }
            }
        }
    }

    // 建立活動
    if (showCreate) {
        CreateEventDialog(
            onDismiss = { showCreate = false },
            onCreated = { msg -> showCreate = false; toast = msg ; load() },
        )
    }

    if (showUpgrade) {
        UpgradePayDialog(
            onDismiss = { showUpgrade = false },
            onUpgrade = { showUpgrade = false; navController.navigate("login") },
            onResult = { },
        )
    }
}

@Composable
private fun SectionLabel(s: String) {
    Text(
        s,
        modifier = Modifier.padding(top = 4.dp, bottom = 2.dp),
        color = getBrandGold(), fontSize = 15.sp,
        fontFamily = FontFamily.Serif, fontWeight = FontWeight.SemiBold,
    )
}

@Composable
private fun EventCard(
    model: EventModel,
    past: Boolean = false,
    onCancel: () -> Unit,
    onJoin: () -> Unit,
) {
    // A max of 0 or less means unlimited, so such an event is never full. For example, 20/20 is
    // full, while 35 with max 0 is not.
    val full = model.max_participants > 0 && model.current_participants >= model.max_participants
    Card(
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant),
    ) {
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // RoundedCornerShape(50) is 50 percent of the height, which makes a pill-shaped
                // badge.
                Surface(shape = RoundedCornerShape(50), color = getBrandGold().copy(alpha = 0.18f), contentColor = getBrandGold()) {
                    Text(if (model.is_online) "Online" else "", )
                }
                if (model.is_online) {
                    Spacer(Modifier.width(6.dp))
                    Surface(shape = RoundedCornerShape(50), color = getBrandRed().copy(alpha = 0.15f), contentColor = getBrandRed()) {
                        Text("")
                    }
                }
                Spacer(Modifier.weight(1f))
                // Shows "∞" when there is no limit. For example, "12/∞ 人".
                Text(
                    "${model.current_participants}/${if (model.max_participants > 0) model.max_participants.toString() else "∞"} 人",
                    color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp,
                )
            }
            Spacer(Modifier.height(8.dp))
            Text(model.title, color = MaterialTheme.colorScheme.onBackground, fontSize = 16.sp,
                fontFamily = FontFamily.Serif, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(4.dp))
            Text("📅 ${model.event_date}", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
            if (model.location.isNotBlank()) {
                Text("📍 ${model.location}", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
            }
            if (model.organizer.isNotBlank()) {
                Text("主辦：${model.organizer}", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
            }
            if (model.description.isNotBlank()) {
                Spacer(Modifier.height(6.dp))
                Text(model.description, color = MaterialTheme.colorScheme.onBackground, fontSize = 13.sp)
            }
            // Past events show no join or cancel button at all.
            if (!past) {
                Spacer(Modifier.height(10.dp))
                // A registered user can always cancel, even when the event is full. Only joining
                // is disabled by full.
                if (model.is_registered) {
                    OutlinedButton(onClick = onCancel, modifier = Modifier.fillMaxWidth()) {
                        Text("")
                    }
                } else {
                    Button(
                        onClick = onJoin, modifier = Modifier.fillMaxWidth(), enabled = !full,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = getBrandGold(), contentColor = MaterialTheme.colorScheme.onPrimary),
                    ) { Text("") }
                }
            }
        }
    }
}

@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
@Composable
private fun CreateEventDialog(
    onDismiss: () -> Unit,
    onCreated: (String) -> Unit,
) {
    // The form fields use rememberSaveable so they survive rotation. The picker flags, submitting
    // and err use remember and reset.
    var title by rememberSaveable { mutableStateOf("") }
    var desc by rememberSaveable { mutableStateOf("") }
    var location by rememberSaveable { mutableStateOf("") }
    // Starts empty. If no date is picked, the empty string is submitted as is.
    var date by rememberSaveable { mutableStateOf("") }
    // Must stay in "HH:mm" form, because the time picker parses it back when it opens.
    var time by rememberSaveable { mutableStateOf("14:00") }
    var showDatePicker by remember { mutableStateOf(false) }
    var showTimePicker by remember { mutableStateOf(false) }
    var eventType by rememberSaveable { mutableStateOf("私伙局") }
    var maxP by rememberSaveable { mutableStateOf("20") }
    var isOnline by rememberSaveable { mutableStateOf(false) }
    var onlineLink by rememberSaveable { mutableStateOf("") }
    var phone by rememberSaveable { mutableStateOf("") }
    var wechat by rememberSaveable { mutableStateOf("") }
    var submitting by remember { mutableStateOf(false) }
    var err by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    val types = listOf("私伙局", "曲藝社活動", "比賽", "名師課", "聚會", "其他")

    // 日期選擇器: 點用戶揀
    if (showDatePicker) {
        // The picker always opens on the current day, not on a date already chosen.
        val dpState = rememberDatePickerState(initialSelectedDateMillis = System.currentTimeMillis())
        DatePickerDialog(
            onDismissRequest = { showDatePicker = false },
            confirmButton = {
                TextButton(onClick = {
                    dpState.selectedDateMillis?.let { millis ->
                        val cal = Calendar.getInstance(); cal.timeInMillis = millis
                        // Calendar.MONTH is zero-based, hence the +1. The output is zero-padded to
                        // match the "yyyy-MM-dd" string comparison in load().
                        date = String.format("%04d-%02d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH))
                    }
                    showDatePicker = false
                }) { Text("") }
            },
            dismissButton = { TextButton(onClick = { showDatePicker = false }) { Text("") } },
        ) { DatePicker(state = dpState) }
    }
    // 時間選擇器
    if (showTimePicker) {
        val cal = Calendar.getInstance()
        // A malformed time falls back to 14:00. For example, "14:30" gives hour 14 and minute 30.
        val initHour = time.substringBefore(":").toIntOrNull() ?: 14
        val initMin = time.substringAfter(":").toIntOrNull() ?: 0
        val tpState = rememberTimePickerState(initialHour = initHour, initialMinute = initMin, is24Hour = true)
        AlertDialog(
            onDismissRequest = { showTimePicker = false },
            confirmButton = { TextButton(onClick = { time = String.format("%02d:%02d", tpState.hour, tpState.minute); showTimePicker = false }) { Text("") } },
            dismissButton = { TextButton(onClick = { showTimePicker = false }) { Text("") } },
            title = { Text("") },
            text = { TimePicker(state = tpState) },
        )
    }

    AlertDialog(
        onDismissRequest = { if (!submitting) onDismiss() },
        confirmButton = {
            TextButton(onClick = {
                    if (!submitting) {
                        // Submitting blocks a second submit and every dismiss path until the
                        // request finishes.
                        submitting = true; err = null
                        scope.launch {
                            val (_, success) = withContext(Dispatchers.IO) {
                                val (r, ok) = EventApiService.createEvent(
                                    title = title, event_date = date, event_time = time,
                                    description = desc, max_participants = maxP.toIntOrNull() ?: 0,
                                    event_type = eventType, location = location,
                                    registration_deadline = "", register_method = "手機報名",
                                )
                                ok to r.message
                            }
                            if (success) onCreated("活動已經成功建立")
                            else err = "建立活動的時候點解，請通知 Ming 佬"
                            // Cleared after either outcome so the form can be retried or
                            // dismissed.
                            submitting = false
                        }
                    }
            }) { Text("") }
        },
        dismissButton = { TextButton(onClick = { if (!submitting) onDismiss() }) { Text("") } },
        title = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("發起活動", fontFamily = FontFamily.Serif)
                Spacer(Modifier.weight(1f))
                IconButton(onClick = { if (!submitting) onDismiss() }, modifier = Modifier.size(28.dp)) {
                    Text("")
                }
            }
        },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState()).fillMaxWidth()) {
                OutlinedTextField(value = title, onValueChange = { title = it }, modifier = Modifier.fillMaxWidth(),
                    singleLine = true)
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(value = desc, onValueChange = { desc = it }, modifier = Modifier.fillMaxWidth(),
                    maxLines = 4, minLines = 2)
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(value = location, onValueChange = { location = it }, modifier = Modifier.fillMaxWidth(),
                    singleLine = true)
                Spacer(Modifier.height(8.dp))
                Row(verticalAlignment = Alignment.Top) {
                    // 日期 picker
                    Surface(
                        onClick = { showDatePicker = true },
                        modifier = Modifier.weight(1.4f),
                        shape = RoundedCornerShape(8.dp),
                        color = MaterialTheme.colorScheme.surfaceVariant,
                    ) {
                        Text(date, )
                    }
                    Spacer(Modifier.width(8.dp))
                    // 時間 picker
                    Surface(
                        onClick = { showTimePicker = true },
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(8.dp),
                        color = MaterialTheme.colorScheme.surfaceVariant,
                    ) {
                        Text(time, )
                    }
                }
                Spacer(Modifier.height(8.dp))
                Text("活動類型", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                Spacer(Modifier.height(4.dp))
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The six types are split into two rows, the first four and the remaining two,
                    // so the chips fit the dialog width.
                    types.take(4).forEach { t ->
                        FilterChip(selected = eventType == t, onClick = { eventType = t }, label = { Text(t) })
                    }
                }
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    types.drop(4).forEach { t ->
                        FilterChip(selected = eventType == t, onClick = { eventType = t }, label = { Text(t) })
                    }
                }
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(value = maxP, onValueChange = { maxP = it },
                    modifier = Modifier.fillMaxWidth(), singleLine = true)
                Spacer(Modifier.height(8.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("線上活動", fontSize = 13.sp)
                    Spacer(Modifier.width(8.dp))
                    Switch(checked = isOnline, onCheckedChange = { isOnline = it })
                }
                if (isOnline) {
                    Spacer(Modifier.height(6.dp))
                    OutlinedTextField(value = onlineLink, onValueChange = { onlineLink = it },
                        modifier = Modifier.fillMaxWidth(), singleLine = true)
                }
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(value = phone, onValueChange = { phone = it }, modifier = Modifier.fillMaxWidth(),
                    singleLine = true)
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(value = wechat, onValueChange = { wechat = it }, modifier = Modifier.fillMaxWidth(),
                    singleLine = true)
                err?.let { msg ->
                    Spacer(Modifier.height(8.dp))
                    Text(msg, color = MaterialTheme.colorScheme.error, fontSize = 12.sp)
                }
            }
        },
    )
}
