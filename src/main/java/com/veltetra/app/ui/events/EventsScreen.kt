/*
 * Shows a list of events, a form for creating one and a prompt to upgrade, with all their state
 * kept in Compose. EventsScreen holds the upcoming and past lists, the loading, error and toast
 * values and the upgrade flag as MutableState holders. It passes these holders to loadEvents and
 * handleEventAction, which run outside composition, so a write from a coroutine redraws the
 * screen. A LaunchedEffect starts the first load, and each later action or successful creation
 * starts another. EventCard draws one event with join or cancel buttons. CreateEventDialog keeps
 * the form in saveable state and gives the same holders to CreateEventSubmitButton, which sends
 * the form.
 */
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
import androidx.compose.runtime.MutableState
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
import com.veltetra.app.data.api.SessionManager
import com.veltetra.app.data.model.EventModel
import com.veltetra.app.ui.common.UpgradePayDialog
import com.veltetra.app.ui.theme.BrandGold
import com.veltetra.app.ui.theme.BrandRed
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref

@Composable
fun EventsScreen(navController: NavController) {
    // These are holders rather than delegated vars because loadEvents, handleEventAction and
    // EventsScreenBoxContent must write them from coroutines. loading starts true to match the
    // load that the effect below starts at once.
    val upcoming = remember { mutableStateOf<List<EventModel>>(emptyList()) }
    val past = remember { mutableStateOf<List<EventModel>>(emptyList()) }
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    // Unlike the holders above, showCreate is only read and written inside this composable, so a
    // delegated var is enough.
    var showCreate by remember { mutableStateOf(false) }
    val toast = remember { mutableStateOf<String?>(null) }
    val showUpgrade = remember { mutableStateOf(false) }
    // This scope belongs to the composition, so loads and actions launched on it are cancelled
    // when the screen leaves composition.
    val scope = rememberCoroutineScope()

    // With the key Unit, the effect runs once each time the screen enters composition, not on each
    // recomposition. loadEvents launches its own coroutine on scope, so the effect's coroutine
    // returns at once.
    LaunchedEffect(Unit) { loadEvents(scope, loading, upcoming, past, error) }

    // The FAB sends a logged-out user to the "login" route instead of opening the form.
    // EventsScreenBoxContent returns a lambda that is called with the Scaffold's inner padding.
    Scaffold(
        topBar = { SectionLabel("") },
        floatingActionButton = {
            FloatingActionButton(
                onClick = { if (SessionManager.isLoggedIn()) showCreate = true else navController.navigate("login") },
                containerColor = BrandGold,
            ) { Text("+") }
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { innerPadding ->
        EventsScreenBoxContent(navController, scope, loading, error, upcoming, past, toast, showUpgrade)(innerPadding)
    }

    // 建立活動
    if (showCreate) {
        // onCreated closes the dialog, puts the returned message in toast and reloads both lists,
        // so the new event can appear.
        CreateEventDialog(
            onDismiss = { showCreate = false },
            onCreated = { msg -> showCreate = false; toast.value = msg ; loadEvents(scope, loading, upcoming, past, error) },
        )
    }

    // The dialog only sets or clears showUpgrade. Choosing to upgrade closes it and goes to
    // "login", and onResult does nothing.
    if (showUpgrade.value) {
        UpgradePayDialog(
            onDismiss = { showUpgrade.value = false },
            onUpgrade = { showUpgrade.value = false; navController.navigate("login") },
            onResult = { },
        )
    }
}

// Reloads both lists from the server (api/events splits them by date). The previous lists stay
// until a successful response replaces them.
internal fun loadEvents(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    upcoming: MutableState<List<EventModel>>,
    past: MutableState<List<EventModel>>,
    error: MutableState<String?>,
) {
    // loading is set before the launch, so the very next frame already sees it as true.
    loading.value = true
    // The finally block clears loading whether eventsScreenLoad returns or throws. Any exception
    // turns into an error message that falls back to an empty detail when e.message is null.
    scope.launch {
        try {
            eventsScreenLoad(upcoming, past, error)
        } catch (e: Exception) { error.value = "網絡錯誤: ${e.message ?: ""}" }
        finally { loading.value = false }
    }
}

/**
 * Handles a join or cancel tap on a card. The event and the cancel flag go unchanged to
 * eventsScreenAction, which may set toast and ask for the upgrade dialog. Afterwards both lists
 * are reloaded.
 */
internal fun handleEventAction(
    navController: NavController,
    scope: CoroutineScope,
    toast: MutableState<String?>,
    showUpgrade: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    upcoming: MutableState<List<EventModel>>,
    past: MutableState<List<EventModel>>,
    error: MutableState<String?>,
    ev: EventModel,
    cancel: Boolean,
) {
    // A logged-out user is sent to login before any coroutine starts, so the action never runs for
    // them.
    if (!SessionManager.isLoggedIn()) { navController.navigate("login"); return }
    scope.launch {
        try {
            // The BooleanRef starts false and gives eventsScreenAction a box to report that an
            // upgrade is needed, without a return value.
            val needUpgrade = Ref.BooleanRef()
            eventsScreenAction(cancel, ev, needUpgrade, toast)
            // This only ever sets showUpgrade to true. Clearing it is left to the dialog's
            // callbacks.
            if (needUpgrade.element) showUpgrade.value = true
            // The reload runs even when an upgrade is needed. Because loadEvents launches a
            // separate coroutine, this block finishes without waiting for the new lists.
            loadEvents(scope, loading, upcoming, past, error)
        } catch (e: Exception) {
            // If eventsScreenAction throws, both the upgrade check and the reload are skipped and
            // only the toast is set.
            toast.value = "網絡錯誤"
        }
    }
}

/**
 * A gold serif heading with a little vertical padding. EventsScreen uses it as the Scaffold's top
 * bar.
 */
@Composable
internal fun SectionLabel(s: String) {
    Text(
        s,
        modifier = Modifier.padding(top = 4.dp, bottom = 2.dp),
        color = BrandGold, fontSize = 15.sp,
        fontFamily = FontFamily.Serif, fontWeight = FontWeight.SemiBold,
    )
}

/**
 * past hides the action buttons. onCancel and onJoin are only reachable when past is false.
 */
@Composable
internal fun EventCard(
    model: EventModel,
    past: Boolean = false,
    onCancel: () -> Unit,
    onJoin: () -> Unit,
) {
    // A max_participants of 0 or less means there is no limit, so the event is never full. For
    // example, 20/20 is full and join is disabled, while max 0 with 50 joined is not full and the
    // count reads "50/∞ 人".
    val full = model.max_participants > 0 && model.current_participants >= model.max_participants
    Card(
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant),
    ) {
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // RoundedCornerShape(50) rounds each corner by half the height, which gives a
                // capsule badge.
                Surface(shape = RoundedCornerShape(50), color = BrandGold.copy(alpha = 0.18f), contentColor = BrandGold) {
                    Text(if (model.is_online) "Online" else "", )
                }
                // The second, red badge appears only for online events.
                if (model.is_online) {
                    Spacer(Modifier.width(6.dp))
                    Surface(shape = RoundedCornerShape(50), color = BrandRed.copy(alpha = 0.15f), contentColor = BrandRed) {
                        Text("")
                    }
                }
                // The weighted spacer takes up the remaining width and pushes the participant
                // count to the far end of the row.
                Spacer(Modifier.weight(1f))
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
            // Location, organizer and description are optional. Each is drawn only when it is not
            // blank.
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
            // Past events get no buttons at all.
            if (!past) {
                Spacer(Modifier.height(10.dp))
                // A registered user always sees the cancel button, even when the event is full.
                // Only the join button is disabled by full.
                if (model.is_registered) {
                    OutlinedButton(onClick = onCancel, modifier = Modifier.fillMaxWidth()) {
                        Text("")
                    }
                } else {
                    Button(
                        onClick = onJoin, modifier = Modifier.fillMaxWidth(), enabled = !full,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = BrandGold, contentColor = MaterialTheme.colorScheme.onPrimary),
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
    // Each field has both a holder and a delegated var over the same state. The var is used here,
    // and the holder is passed to CreateEventSubmitButton. rememberSaveable keeps the field values
    // through configuration changes.
    val titleState = rememberSaveable { mutableStateOf("") }
    var title by titleState
    val descState = rememberSaveable { mutableStateOf("") }
    var desc by descState
    val locationState = rememberSaveable { mutableStateOf("") }
    var location by locationState
    // Starts empty; the form is not sent until a date is picked.
    val dateState = rememberSaveable { mutableStateOf("") }
    var date by dateState
    // time is kept as a 24-hour "HH:mm" string. The time picker both reads it back and writes it.
    val timeState = rememberSaveable { mutableStateOf("14:00") }
    var time by timeState
    // Picker visibility and, further down, submitting and err use plain remember, so they are not
    // restored after recreation.
    var showDatePicker by remember { mutableStateOf(false) }
    var showTimePicker by remember { mutableStateOf(false) }
    // The default type is the first entry of the types list below, so one chip starts selected.
    val eventTypeState = rememberSaveable { mutableStateOf("私伙局") }
    var eventType by eventTypeState
    val maxPState = rememberSaveable { mutableStateOf("20") }
    var maxP by maxPState
    val isOnlineState = rememberSaveable { mutableStateOf(false) }
    var isOnline by isOnlineState
    val onlineLinkState = rememberSaveable { mutableStateOf("") }
    var onlineLink by onlineLinkState
    val phoneState = rememberSaveable { mutableStateOf("") }
    var phone by phoneState
    val wechatState = rememberSaveable { mutableStateOf("") }
    var wechat by wechatState
    val submittingState = remember { mutableStateOf(false) }
    var submitting by submittingState
    val errState = remember { mutableStateOf<String?>(null) }
    var err by errState
    val scope = rememberCoroutineScope()
    // The six types are split across two chip rows: four in the first row and two in the second.
    val types = listOf("私伙局", "曲藝社活動", "比賽", "名師課", "聚會", "其他")

    // 日期選擇器: 點用戶揀
    if (showDatePicker) {
        // The picker opens on the current day. date changes only on confirm, and only if a day is
        // selected, so dismissing keeps the earlier value.
        val dpState = rememberDatePickerState(initialSelectedDateMillis = System.currentTimeMillis())
        DatePickerDialog(
            onDismissRequest = { showDatePicker = false },
            confirmButton = {
                TextButton(onClick = {
                    dpState.selectedDateMillis?.let { millis ->
                        val cal = Calendar.getInstance(); cal.timeInMillis = millis
                        // Calendar.MONTH is zero-based, so one is added. For example, month index
                        // 2 and day 5 give "-03-05" after the four-digit year.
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
        // The picker opens at the current time value, so "09:30" gives 9 and 30. A part that does
        // not parse falls back to 14 or 0.
        val initHour = time.substringBefore(":").toIntOrNull() ?: 14
        val initMin = time.substringAfter(":").toIntOrNull() ?: 0
        val tpState = rememberTimePickerState(initialHour = initHour, initialMinute = initMin, is24Hour = true)
        // On confirm, the picker's hour and minute are zero-padded, so hour 9 and minute 5 become
        // "09:05". Dismissing leaves time as it was.
        AlertDialog(
            onDismissRequest = { showTimePicker = false },
            confirmButton = { TextButton(onClick = { time = String.format("%02d:%02d", tpState.hour, tpState.minute); showTimePicker = false }) { Text("") } },
            dismissButton = { TextButton(onClick = { showTimePicker = false }) { Text("") } },
            title = { Text("") },
            text = { TimePicker(state = tpState) },
        )
    }

    // The dialog cannot be closed while submitting is true. This applies to a tap outside, the
    // dismiss button and the title's icon button. CreateEventSubmitButton returns a composable
    // lambda that is called at once.
    AlertDialog(
        onDismissRequest = { if (!submitting) onDismiss() },
        // CreateEventSubmitButton checks the title and date, then sends every field of the form.
        confirmButton = {
            CreateEventSubmitButton(titleState, dateState, scope, descState, locationState, timeState, eventTypeState,
                maxPState, isOnlineState, onlineLinkState, phoneState, wechatState, onCreated, errState, submittingState)()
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
                // The title field is single-line. It and the date are the values the submit button
                // checks before sending.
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
                        // Shows the picked date, and is empty until a day is confirmed in the
                        // picker.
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
                // Picking a chip replaces eventType, so exactly one type is selected at a time.
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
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
                // The maximum participants value is kept as raw text, and nothing here parses it
                // or checks that it is numeric.
                OutlinedTextField(value = maxP, onValueChange = { maxP = it },
                    modifier = Modifier.fillMaxWidth(), singleLine = true)
                Spacer(Modifier.height(8.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("線上活動", fontSize = 13.sp)
                    Spacer(Modifier.width(8.dp))
                    Switch(checked = isOnline, onCheckedChange = { isOnline = it })
                }
                // The link field is shown only for online events. Its text stays in state when the
                // switch is turned off and reappears when it is turned back on.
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
                // err is shown in the error color under the form once CreateEventSubmitButton sets
                // it through errState.
                err?.let { msg ->
                    Spacer(Modifier.height(8.dp))
                    Text(msg, color = MaterialTheme.colorScheme.error, fontSize = 12.sp)
                }
            }
        },
    )
}
