package com.veltetra.app.ui.profile

import android.content.Context
import com.veltetra.app.util.PrefsManager

/**
 * Must run inside a coroutine; the language string passes through unchanged.
 */
private suspend fun setLangTwo(ctx: Context, lang: String) { PrefsManager.setLang(ctx, lang) }
