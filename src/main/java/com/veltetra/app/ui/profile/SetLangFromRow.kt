/*
 * Suspends while PrefsManager.setLang stores the given language; callable only within this file.
 */
package com.veltetra.app.ui.profile

import android.content.Context
import com.veltetra.app.util.PrefsManager

private suspend fun setLangFromRow(ctx: Context, lang: String) { PrefsManager.setLang(ctx, lang) }
