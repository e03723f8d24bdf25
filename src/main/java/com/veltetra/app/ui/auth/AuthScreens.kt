/*
 * Renders three sign-in screens (password login, registration, SMS-code login) that share one
 * layout path. Each screen holds its typed fields in local Compose state, passes them to an
 * AuthViewModel call, and draws the view model's collected state through AuthPage. AuthPage puts
 * the screen's fields and buttons first and the spinner, error and message after them. A
 * LaunchedEffect keyed on state.success calls leaveAuth, which pops the back stack out of the
 * sign-in pages.
 */
package com.veltetra.app.ui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.veltetra.app.ui.nav.Routes
import com.veltetra.app.ui.theme.BrandGold
import com.veltetra.app.ui.theme.BrandInk

/** Log in with a user name (or email) and password; success goes back to where login was opened. */
@Composable
fun LoginScreen(navController: NavController) {
    // Obtained through viewModel() from the current ViewModelStoreOwner; every action on this page
    // goes through it.
    val vm: AuthViewModel = viewModel()
    // collectAsState with no initial value works on a StateFlow, so the screen starts from its
    // current value and recomposes on each new one.
    val state by vm.state.collectAsState()
    // Held with remember, not rememberSaveable, so typed text lasts across recompositions but not
    // across activity recreation.
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // Keyed on the Boolean, the effect restarts only when success changes. It also runs at first
    // composition, so an already successful state leaves at once.
    LaunchedEffect(state.success) { if (state.success) leaveAuth(navController) }
    AuthPage(navController, "會員登入", state) {
        AuthField(username, { username = it }, "用戶名或電郵")
        AuthField(password, { password = it }, "密碼", KeyboardType.Password)
        // The user name is trimmed, but the password is sent as typed, so its spaces count.
        AuthButton("登入", state) { vm.login(username.trim(), password) }
        // Pushes register above login; leaveAuth later pops back past LOGIN, removing both pages.
        TextButton(onClick = { navController.navigate(Routes.REGISTER) }) { Text("未有帳號？立即註冊", color = BrandGold) }
        TextButton(onClick = { navController.navigate(Routes.FORGOT) }) { Text("忘記密碼？用手機驗證碼登入", color = BrandGold) }
    }
}

/** Create an account; success signs in and leaves the sign-in pages. */
@Composable
fun RegisterScreen(navController: NavController) {
    val vm: AuthViewModel = viewModel()
    val state by vm.state.collectAsState()
    var username by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // With a stack A→LOGIN→REGISTER, success pops REGISTER and LOGIN together and lands on A.
    LaunchedEffect(state.success) { if (state.success) leaveAuth(navController) }
    AuthPage(navController, "註冊帳號", state) {
        AuthField(username, { username = it }, "用戶名")
        AuthField(email, { email = it }, "電郵", KeyboardType.Email)
        AuthField(password, { password = it }, "密碼", KeyboardType.Password)
        // User name and email are trimmed; the password is not.
        AuthButton("註冊", state) { vm.register(username.trim(), email.trim(), password) }
    }
}

/**
 * The forgotten-password way in: an SMS code is sent to the phone, then the code signs in. Only a
 * verified code leaves the page; a sent code shows its message and waits for the code.
 */
@Composable
fun ForgotPasswordScreen(navController: NavController) {
    val vm: AuthViewModel = viewModel()
    val state by vm.state.collectAsState()
    var phone by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    // Records which button was tapped last: false after sending a code, true after asking to
    // verify.
    var verifying by remember { mutableStateOf(false) }
    // verifying is read, not used as a key: it is checked only when success changes, so a success
    // that follows sending a code never leaves the page.
    LaunchedEffect(state.success) { if (state.success && verifying) leaveAuth(navController) }
    AuthPage(navController, "手機驗證碼登入", state) {
        Text("忘記密碼？輸入手機號碼收取驗證碼，驗證後即可登入。", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
        AuthField(phone, { phone = it }, "手機號碼", KeyboardType.Phone)
        // Set before the call, so any success the send produces is seen with verifying false.
        AuthButton("發送驗證碼", state) { verifying = false; vm.sendSms(phone.trim()) }
        AuthField(code, { code = it }, "驗證碼", KeyboardType.Number)
        AuthButton("驗證並登入", state) { verifying = true; vm.verifyPhone(phone.trim(), code.trim()) }
    }
}

/** Out of the sign-in pages: back past login when it is on the stack, else one page back. */
private fun leaveAuth(nav: NavController) {
    // popBackStack(route, inclusive) returns false when LOGIN is not on the stack, and then only
    // the current page is popped. With LOGIN under FORGOT, both go.
    if (!nav.popBackStack(Routes.LOGIN, inclusive = true)) nav.popBackStack()
}

/** A sign-in page: title and back arrow, the fields, then the state: spinner, error, message. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun AuthPage(navController: NavController, title: String, state: AuthState, content: @Composable ColumnScope.() -> Unit) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title, color = MaterialTheme.colorScheme.onBackground, fontFamily = FontFamily.Serif) },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回", tint = MaterialTheme.colorScheme.onBackground)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background),
            )
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { p ->
        Column(
            Modifier.padding(p).fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The caller's fields and buttons come first, so the status lines below never push
            // them down.
            content()
            if (state.loading) CircularProgressIndicator(color = BrandGold)
            // Error and message are independent, so both can show at once; a null error draws
            // nothing.
            state.error?.let { Text(it, color = MaterialTheme.colorScheme.error, fontSize = 13.sp) }
            if (state.message.isNotEmpty()) Text(state.message, color = BrandGold, fontSize = 13.sp)
        }
    }
}

@Composable
private fun AuthField(value: String, onChange: (String) -> Unit, label: String, type: KeyboardType = KeyboardType.Text) {
    // Only KeyboardType.Password masks its text. Every other type, including Phone and Number,
    // shows the text plainly and only changes the keyboard.
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        label = { Text(label) },
        singleLine = true,
        visualTransformation = if (type == KeyboardType.Password) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = type),
        modifier = Modifier.fillMaxWidth(),
    )
}

/** Disabled while a request runs, so one tap sends one request. */
@Composable
private fun AuthButton(label: String, state: AuthState, onClick: () -> Unit) {
    // Disabled by the shared loading flag, not per button: on the SMS page, sending a code also
    // blocks verifying until the reply arrives.
    Button(
        onClick = onClick,
        enabled = !state.loading,
        colors = ButtonDefaults.buttonColors(containerColor = BrandGold, contentColor = BrandInk),
        modifier = Modifier.fillMaxWidth(),
    ) { Text(label) }
}
