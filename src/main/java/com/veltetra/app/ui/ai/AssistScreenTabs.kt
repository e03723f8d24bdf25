/*
 * Draws two tabs that switch a shared mode state between "chat" and "score"; the caller's state
 * decides selection, so any other value leaves neither tab selected.
 */
package com.veltetra.app.ui.ai

import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun AssistScreenTabs(mode: MutableState<String>) {
    Tab(
        selected = mode.value == "chat",
        onClick = { mode.value = "chat" },
        text = { Text("問答") },
    )
    Tab(
        selected = mode.value == "score",
        onClick = { mode.value = "score" },
        text = { Text("評分") },
    )
}
