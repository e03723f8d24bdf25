/*
 * Single Compose activity that shows the splash screen, draws behind the system bars, asks for
 * notification permission on Android 13 and later, then renders App inside a theme picked from a
 * stored preference.
 */
package com.veltetra.app

import android.Manifest
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.veltetra.app.ui.theme.CantonTheme
import com.veltetra.app.util.PrefsManager

class MainActivity : ComponentActivity() {

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity starts; the result is ignored, so a denial changes nothing here.
     */
    private val notificationPermission: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { /* result is ignored */ }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must be called before super.onCreate().
        installSplashScreen()
        super.onCreate(savedInstanceState)
        // Edge-to-edge: draws content behind system bars.
        enableEdgeToEdge()
        // POST_NOTIFICATIONS is a runtime permission on Android 13+ (API 33).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
        setContent {
            // Until the preference flow emits, "dark" is used, so the first frame is always dark.
            val themeMode by PrefsManager.themeMode(this).collectAsState(initial = "dark")
            // Only "light" and "system" change the outcome; "dark" or any unknown stored value
            // gives a dark theme.
            val isDark = when (themeMode) {
                "light" -> false
                "system" -> isSystemInDarkTheme()
                else -> true
            }
            CantonTheme(isDark = isDark) {
                App()
            }
        }
    }
}
