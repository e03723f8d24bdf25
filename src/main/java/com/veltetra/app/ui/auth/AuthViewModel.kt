/*
 * Runs sign-in, sign-up, SMS-code sending and phone verification against NetworkModule.api and
 * publishes each outcome through one StateFlow of AuthState. Each action first sets a loading
 * state, then makes its call on the IO dispatcher inside viewModelScope, and replaces the whole
 * state with a success or error value. Successful sign-in, sign-up and phone verification also
 * record the session in SessionManager and PrefsManager before the state flips to success.
 */
package com.veltetra.app.ui.auth

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.veltetra.app.data.api.NetworkModule
import com.veltetra.app.data.api.SessionManager
import com.veltetra.app.util.PrefsManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class AuthViewModel(app: Application) : AndroidViewModel(app) {
    private val _state = MutableStateFlow(AuthState())
    /**
     * Read-only view of _state; every update swaps in a fresh AuthState, so an earlier message or
     * error never carries over into the next one.
     */
    val state: StateFlow<AuthState> = _state

    fun login(username: String, password: String) {
        // Set synchronously before the coroutine starts, so observers see loading as soon as login
        // is called.
        _state.value = AuthState(loading = true)
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    val resp = NetworkModule.api.login(mapOf("username" to username, "password" to password))
                    val body = resp.body()
                    // Success needs all three checks; for example, an HTTP 200 whose body has
                    // success false ends in the else branch.
                    if (resp.isSuccessful && body != null && body.success) {
                        // The session is recorded before the success state is emitted, so
                        // observers reacting to success find the user already marked logged in;
                        // the display name falls back to the typed username.
                        SessionManager.markLoggedIn(body.user?.id, body.user?.display_name ?: username)
                        PrefsManager.setLogin(getApplication(), true, body.user?.id, body.user?.username ?: username)
                        _state.value = AuthState(success = true, message = "登入成功")
                    } else {
                        // Prefers the server's error text and otherwise shows a fixed message with
                        // the HTTP status code.
                        _state.value = AuthState(error = body?.error ?: "登入失敗 (HTTP ${resp.code()})")
                    }
                }
            } catch (e: Exception) {
                // Any exception thrown by the request or the session writes ends here; the class's
                // simple name is shown when the exception has no message.
                _state.value = AuthState(error = "網絡錯誤: ${e.message ?: e::class.simpleName}")
            }
        }
    }

    fun register(username: String, email: String, password: String) {
        _state.value = AuthState(loading = true)
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    val resp = NetworkModule.api.register(mapOf("username" to username, "email" to email, "password" to password))
                    val body = resp.body()
                    if (resp.isSuccessful && body != null && body.success) {
                        SessionManager.markLoggedIn(body.user?.id, body.user?.display_name ?: username)
                        PrefsManager.setLogin(getApplication(), true, body.user?.id, body.user?.username ?: username)
                        _state.value = AuthState(success = true, message = "註冊成功")
                    } else {
                        _state.value = AuthState(error = body?.error ?: "註冊失敗 (HTTP ${resp.code()})")
                    }
                }
            } catch (e: Exception) {
                _state.value = AuthState(error = "網絡錯誤: ${e.message ?: e::class.simpleName}")
            }
        }
    }

    fun sendSms(phone: String) {
        _state.value = AuthState(loading = true)
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    val body = NetworkModule.api.sendSmsCode(mapOf("phone" to phone)).body()
                    // Unlike the other actions, this does not check the HTTP status and does not
                    // touch the session; success is true only when the body reports success, and
                    // error is null in that case.
                    _state.value = AuthState(success = body?.success == true, message = body?.message ?: "", error = if (body?.success == true) null else body?.error ?: "發送失敗")
                }
            } catch (e: Exception) {
                _state.value = AuthState(error = "網絡錯誤: ${e.message ?: e::class.simpleName}")
            }
        }
    }

    fun verifyPhone(phone: String, code: String) {
        _state.value = AuthState(loading = true)
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    val resp = NetworkModule.api.verifyPhone(mapOf("phone" to phone, "code" to code))
                    val body = resp.body()
                    if (resp.isSuccessful && body != null && body.success) {
                        // Nothing was typed here that could serve as a name, so the fallback chain
                        // is display_name, then username, then an empty string.
                        SessionManager.markLoggedIn(body.user?.id, body.user?.display_name ?: body.user?.username ?: "")
                        PrefsManager.setLogin(getApplication(), true, body.user?.id, body.user?.username ?: "")
                        _state.value = AuthState(success = true, message = "登入成功")
                    } else {
                        _state.value = AuthState(error = body?.error ?: "驗證失敗")
                    }
                }
            } catch (e: Exception) {
                _state.value = AuthState(error = "網絡錯誤: ${e.message ?: e::class.simpleName}")
            }
        }
    }

    fun resetState() {
        // Returns to the default AuthState, for example after the UI has handled a result.
        _state.value = AuthState()
    }
}
