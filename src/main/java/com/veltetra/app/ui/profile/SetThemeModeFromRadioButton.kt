/*
 * File-private suspend wrapper that passes the chosen theme mode straight to
 * PrefsManager.setThemeMode.
 */
package com.veltetra.app.ui.profile

import android.content.Context
import com.veltetra.app.util.PrefsManager

private suspend fun setThemeModeFromRadioButton(ctx: Context, mode: String) { PrefsManager.setThemeMode(ctx, mode) }
