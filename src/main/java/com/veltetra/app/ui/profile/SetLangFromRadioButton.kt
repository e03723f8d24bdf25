/*
 * File-private suspend wrapper that passes the chosen language straight to PrefsManager.setLang.
 */
package com.veltetra.app.ui.profile

import android.content.Context
import com.veltetra.app.util.PrefsManager

private suspend fun setLangFromRadioButton(ctx: Context, lang: String) { PrefsManager.setLang(ctx, lang) }
