/*
 * Draws the event form's submit button and runs the whole submit flow on click. It checks the two
 * required fields, marks the form as submitting, posts the form, then reports through err or
 * onCreated. Every form field arrives as a MutableState holder owned by the caller. The button
 * reads their current values at click time and writes err and submitting back for the caller's UI
 * to observe. The submitting flag both disables the button and swaps its label for a spinner, so a
 * second post cannot start from this button while one is in flight.
 */
package com.veltetra.app.ui.events

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.veltetra.app.data.api.NetworkModule
import com.veltetra.app.data.model.CreateEventResponse
import com.veltetra.app.ui.theme.BrandGold
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Submit button for the event form; it validates the fields, posts them, and reports the result
 * through err or onCreated.
 */
internal class CreateEventSubmitButton(
    private val title: MutableState<String>,
    private val pickedDate: MutableState<String>,
    private val scope: CoroutineScope,
    private val description: MutableState<String>,
    private val location: MutableState<String>,
    private val pickedTime: MutableState<String>,
    private val eventType: MutableState<String>,
    private val maxP: MutableState<String>,
    private val isOnline: MutableState<Boolean>,
    private val onlineLink: MutableState<String>,
    private val phone: MutableState<String>,
    private val wechat: MutableState<String>,
    private val onCreated: (String) -> Unit,
    private val err: MutableState<String?>,
    private val submitting: MutableState<Boolean>
) {
    /**
     * The instance is called like a function inside composition. Reading submitting.value here
     * subscribes the button to it, so the enabled flag and the label update when the flag changes.
     */
    @Composable
    operator fun invoke() {
        Button(
            onClick = {
                if (title.value.isBlank() || pickedDate.value.isBlank()) {
                    // Only title and date are required. Description, location and the other fields
                    // may be blank and are then sent, trimmed, as empty strings.
                    err.value = "請填寫活動名稱，同撳日曆揀日期"
                    // Returning before submitting is set leaves the button enabled, so the user
                    // can fill in the fields and tap again.
                    return@Button
                }
                submitting.value = true
                err.value = null
                scope.launch {
                    // Any exception thrown by createEvent or inside the IO block reaches the catch
                    // below. In the request, a participant count that is blank or not an integer,
                    // for example "abc", is sent as "20".
                    try {
                                              // The state writes and the onCreated call below also
                                              // run inside this block, on the IO dispatcher.
                                              withContext(Dispatchers.IO) {
                                                  // A blank time falls back to 14:00, giving the
                                                  // picked date, then "T", then "14:00".
                                                  val dateTime = "${pickedDate.value.trim()}T${pickedTime.value.trim().ifBlank { "14:00" }}"
                                                  // Every value is sent as a string, including the
                                                  // number and the boolean.
                                                  val res = NetworkModule.api.createEvent(
                                    mapOf(
                                                              "title"            to title.value.trim(),
                                                              "description"      to description.value.trim(),
                                                              "location"         to location.value.trim(),
                                                              "event_date"       to dateTime,
                                                              "event_type"       to eventType.value,
                                                              "max_participants" to (maxP.value.toIntOrNull() ?: 20).toString(),
                                                              "is_online"        to if (isOnline.value) "true" else "false",
                                      "online_link"      to onlineLink.value.trim(),
                                      "contact_phone"    to phone.value.trim(),
                                      "contact_wechat"   to wechat.value.trim()
                                    )
                                )
                                // body() is null when the reply is not 2xx or has no parsable
                                // body, hence the nullable type and the checks below.
                                val body: CreateEventResponse? = res.body()
                                // Success needs all three: an HTTP 2xx, a parsed body, and
                                // body.success set to true.
                                if (res.isSuccessful && body != null && body.success) {
                                                                      // On success the message goes to onCreated, and err
                                                                      // stays null from the reset made before launch.
                                                                      onCreated("活動創建成功！")
                                } else {
                                                                      // With no error text in the body, a 500 reads "創建失敗
                                                                      // (HTTP 500)".
                                                                      err.value = body?.error ?: "創建失敗 (HTTP ${res.code()})"
                                                                      // submitting is reset only on failure; after success
                                                                      // the button stays disabled.
                                                                      submitting.value = false
                                }
                            }
                        } catch (e: Exception) {
                                                  // A null exception message leaves just the prefix.
                                                  err.value = "網絡錯誤: ${e.message ?: ""}"
                                                  // Resetting the flag re-enables the button, so the
                                                  // user can retry after a network error.
                                                  submitting.value = false
                    }
                }
            },
            enabled = !submitting.value,
            colors = ButtonDefaults.buttonColors(
                containerColor = BrandGold,
                contentColor   = MaterialTheme.colorScheme.onPrimary
            )
        ) {
            // While a post is in flight, the label gives way to a small 16 dp spinner in the same
            // onPrimary color as the text.
            if (submitting.value) {
                CircularProgressIndicator(
                    modifier    = Modifier.size(16.dp),
                    color       = MaterialTheme.colorScheme.onPrimary,
                    strokeWidth = 2.dp
                )
            } else {
                // This label shows whenever submitting is false, including after a failed post.
                Text("發布活動")
            }
        }
    }
}
