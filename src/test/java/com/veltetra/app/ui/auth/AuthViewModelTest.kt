/*
 * Drives AuthViewModel against the in-process test server and checks the state each call settles
 * into. settle runs the action, then suspends until the state flow yields a value whose loading is
 * false, and fails after 15 seconds.
 */
package com.veltetra.app.ui.auth

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.veltetra.app.TestServer
import com.veltetra.app.data.api.SessionManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthViewModelTest {
    private val server = TestServer.use()
    private val vm = AuthViewModel(ApplicationProvider.getApplicationContext<Application>())

    private fun settle(action: () -> Unit): AuthState = runBlocking {
        action()
        // first() sees the current value straight away. So the action must already have set
        // loading before this point, or the old state would be returned.
        withTimeout(15_000) { vm.state.first { !it.loading } }
    }

    @Test
    fun registerThenLoginWithTheRightAndTheWrongPassword() {
        assertTrue(settle { vm.register("wongfei", "w@x.hk", "secret99") }.success)
        // A second registration with the same name must fail with an error, even though the email
        // is different.
        assertNotNull(settle { vm.register("wongfei", "w2@x.hk", "other") }.error)

        // Logging out locally first means the later isLoggedIn checks reflect only the login calls
        // that follow.
        SessionManager.markLoggedOut()
        val wrong = settle { vm.login("wongfei", "nope") }
        assertFalse(wrong.success)
        assertNotNull(wrong.error)
        assertFalse(SessionManager.isLoggedIn())

        assertEquals("登入成功", settle { vm.login("wongfei", "secret99") }.message)
        assertTrue(SessionManager.isLoggedIn())
    }

    @Test
    fun smsCodeSentThenVerifiedWithTheIssuedCode() {
        assertTrue(settle { vm.sendSms("91234567") }.success)
        // A code the server never issued must be refused. server.smsCode then gives the code it
        // did issue for that number.
        assertNotNull(settle { vm.verifyPhone("91234567", "000000x") }.error)
        val code = server.smsCode("91234567")!!
        assertTrue(settle { vm.verifyPhone("91234567", code) }.success)
        assertTrue(SessionManager.isLoggedIn())
    }
}
