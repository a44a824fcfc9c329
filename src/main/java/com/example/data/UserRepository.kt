package com.example.data

import android.content.Context
import android.content.SharedPreferences
import com.example.database.UserDao
import com.example.database.UserEntity
import com.example.utils.PinSecurityUtil
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class UserRepository(
    private val userDao: UserDao,
    // Optional: when given, lockout state is persisted in SharedPreferences
    // so it survives app restarts.
    context: Context? = null,
    // Injectable clock so lockout behaviour can be unit-tested.
    private val now: () -> Long = { System.currentTimeMillis() }
) {
    // Without a context, prefs is null, so counters live only in memory and start at zero in each
    // new instance.
    private val prefs: SharedPreferences? = context?.getSharedPreferences("pin_lockout", Context.MODE_PRIVATE)
    // Serialises the whole check + failure + auto-upgrade sequence so rapid
    // attempts can't interleave and lose increments.
    private val authMutex = Mutex()

    private val failedAttempts = AtomicInteger(prefs?.getInt(KEY_ATTEMPTS, 0) ?: 0)
    private val lockoutUntil = AtomicLong(prefs?.getLong(KEY_LOCKOUT_UNTIL, 0L) ?: 0L)

    private fun persistLockout() {
        // commit() writes synchronously, so counters are stored before the result returns.
        prefs?.edit()
            ?.putInt(KEY_ATTEMPTS, failedAttempts.get())
            ?.putLong(KEY_LOCKOUT_UNTIL, lockoutUntil.get())
            ?.commit()
    }

    suspend fun createUser(user: UserEntity) {
        // Hash the PIN before it ever touches the database.
        val secured = if (PinSecurityUtil.isHashed(user.pin)) user else user.copy(pin = PinSecurityUtil.hashPin(user.pin))
        userDao.insertUser(secured)
    }

    fun isLockedOut(): Boolean {
        // A deadline at or before now counts as unlocked, and 0 always does.
        if (lockoutUntil.get() - now() <= 0L) {
            // Auto-reset counters once the lockout has expired
            if (lockoutUntil.get() != 0L) {
                lockoutUntil.set(0L)
                failedAttempts.set(0)
                persistLockout()
            }
            return false
        }
        return true
    }

    fun getRemainingLockoutSeconds(): Long {
        val remainingMs = lockoutUntil.get() - now()
        // This rounds up, so 1 ms left reports 1 s and 4 500 ms reports 5 s.
        return if (remainingMs > 0L) (remainingMs + 999L) / 1000L else 0L
    }

    /**
     * Single entry point for authentication. Enforces the lockout counter.
     */
    suspend fun authenticate(pin: String): LoginResult = withContext(Dispatchers.Default) {
      authMutex.withLock {
        if (isLockedOut()) {
            return@withLock LoginResult.LockedOut(getRemainingLockoutSeconds())
        }

        val users = userDao.getAllUsersList()
        // The first user whose stored PIN verifies wins, so users sharing a PIN resolve in list
        // order.
        val user = users.firstOrNull { PinSecurityUtil.verifyPin(pin, it.pin) }

        if (user != null) {
            failedAttempts.set(0)
            lockoutUntil.set(0L)
            persistLockout()
            // Convert a legacy PIN to the current format on successful login
            if (PinSecurityUtil.needsUpgrade(user.pin)) {
                // The plaintext just verified is hashed again, since only it can produce the
                // current format.
                userDao.updateUserPin(user.id, PinSecurityUtil.hashPin(pin))
            }
            LoginResult.Success(user)
        } else {
            // Five consecutive failures start a 30 s lockout. Before that, InvalidPin carries the
            // tries left, e.g. 3 after the second failure.
            val count = failedAttempts.incrementAndGet()
            if (count >= MAX_FAILED_ATTEMPTS) {
                lockoutUntil.set(now() + LOCKOUT_DURATION_MS)
                persistLockout()
                LoginResult.LockedOut(LOCKOUT_DURATION_MS / 1000L)
            } else {
                persistLockout()
                LoginResult.InvalidPin(MAX_FAILED_ATTEMPTS - count)
            }
        }
      }
    }

    suspend fun login(pin: String): UserEntity? {
        // Invalid and locked-out results both map to null.
        return (authenticate(pin) as? LoginResult.Success)?.user
    }

    suspend fun hasUsers(): Boolean {
        return userDao.getUserCount() > 0
    }

    companion object {
        private const val KEY_ATTEMPTS = "attempts"
        private const val KEY_LOCKOUT_UNTIL = "deadline"
        const val MAX_FAILED_ATTEMPTS = 5
        const val LOCKOUT_DURATION_MS = 30_000L
    }
}
