// Part of the stand-in for the app's backend (not the real server): accounts, sessions and the
// SMS service (codes go to the log and to StubServer.smsCode instead of a phone).
package stubserver

import java.security.MessageDigest
import java.security.SecureRandom
import java.util.UUID

/** The user as the app's User model reads it (snake_case keys). */
data class StubUser(
    val id: Int,
    val username: String,
    val email: String = "",
    val display_name: String = username,
    val phone: String = "",
    val role: String = "member",
    val is_verified: Boolean = false,
    val points: Int = 0,
    val level: String = "新手",
    val subscription_plan: String = "free",
    val subscription_tier: String = "",
    val subscription_expires: String = "",
)

/** AuthResponse: success, error, message, user. */
data class AuthReply(val success: Boolean = false, val error: String? = null, val message: String? = null, val user: StubUser? = null)

/** SimpleResponse: success, message, error. */
data class SimpleReply(val success: Boolean = false, val message: String? = null, val error: String? = null)

/** MeResponse: logged_in, user. */
data class MeReply(val logged_in: Boolean = false, val user: StubUser? = null)

private val random = SecureRandom()

private fun hash(salt: String, password: String) =
    MessageDigest.getInstance("SHA-256").digest("$salt:$password".toByteArray())
        .joinToString("") { "%02x".format(it) }

internal fun StubServer.addUser(make: (Int) -> StubUser): StubUser =
    make(nextUserId.getAndIncrement()).also { users[it.id] = it }

internal fun StubServer.setPassword(userId: Int, password: String) {
    val salt = UUID.randomUUID().toString()
    passwordHashes[userId] = "$salt:${hash(salt, password)}"
}

internal fun StubServer.checkPassword(userId: Int, password: String): Boolean {
    val (salt, h) = passwordHashes[userId]?.split(':', limit = 2) ?: return false
    return hash(salt, password) == h
}

internal fun StubServer.authRoutes() {
    // Failures answer 200 with success=false: AuthViewModel shows body.error only on a 2xx reply.
    route("POST", "/canton/api/auth/register") { c ->
        val name = c.arg("username")
        val password = c.body["password"].orEmpty()
        when {
            name.isEmpty() || password.isEmpty() -> c.json(AuthReply(error = "請輸入用戶名及密碼"))
            users.values.any { it.username.equals(name, ignoreCase = true) } -> c.json(AuthReply(error = "用戶名已被使用"))
            else -> {
                val u = addUser { StubUser(it, name, email = c.arg("email")) }
                setPassword(u.id, password)
                c.startSession(u)
                c.json(AuthReply(success = true, message = "註冊成功", user = u))
            }
        }
    }
    route("POST", "/canton/api/auth/login") { c ->
        val name = c.arg("username")
        val u = users.values.firstOrNull { it.username == name || (it.email.isNotEmpty() && it.email == name) }
        if (u != null && checkPassword(u.id, c.body["password"].orEmpty())) {
            c.startSession(u)
            c.json(AuthReply(success = true, message = "登入成功", user = u))
        } else {
            c.json(AuthReply(error = "用戶名或密碼錯誤"))
        }
    }
    route("GET", "/canton/api/auth/me") { c ->
        val u = c.user
        if (u != null) c.json(MeReply(true, u)) else c.json(MeReply(), 401)
    }
    route("POST", "/canton/api/auth/logout") { c ->
        c.sessionToken?.let { sessions.remove(it) }
        c.ex.responseHeaders.add("Set-Cookie", "$SESSION_COOKIE=; Path=/; Max-Age=0")
        c.json(SimpleReply(success = true, message = "已登出"))
    }
    route("POST", "/canton/auth/phone/send-code") { c ->
        val phone = c.arg("phone")
        if (!phone.matches(Regex("\\+?[0-9]{6,15}"))) {
            c.json(SimpleReply(error = "請輸入有效的手機號碼"))
        } else {
            val code = "%06d".format(random.nextInt(1_000_000))
            smsCodes[phone] = code
            log.info("SMS to $phone: verification code $code")
            c.json(SimpleReply(success = true, message = "驗證碼已發送"))
        }
    }
    route("POST", "/canton/auth/phone/verify") { c ->
        val phone = c.arg("phone")
        val code = c.arg("code")
        if (code.isEmpty() || smsCodes[phone] != code) {
            c.json(AuthReply(error = "驗證碼錯誤或已失效"))
        } else {
            smsCodes.remove(phone)
            val u = users.values.firstOrNull { it.phone == phone }
                ?: addUser { StubUser(it, "phone_$phone", display_name = "用戶${phone.takeLast(4)}", phone = phone, is_verified = true) }
            c.startSession(u)
            c.json(AuthReply(success = true, message = "登入成功", user = u))
        }
    }
}
