/*
 * Suspends while PrefsManager.setThemeMode stores the given mode; callable only within this file.
 */
package com.veltetra.app.ui.profile

import android.content.Context
import com.veltetra.app.util.PrefsManager

private suspend fun setThemeModeFromRow(ctx: Context, mode: String) { PrefsManager.setThemeMode(ctx, mode) }
