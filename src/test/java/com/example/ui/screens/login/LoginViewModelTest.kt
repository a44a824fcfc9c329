/*
 * Tests LoginViewModel against UserRepository. A wrong PIN reports the attempts left, and a right
 * one logs in and clears the error. Five failures lock login for 30 seconds, measured on an
 * injected clock. A fresh repository on the same preferences sees the same lock.
 */
package com.example.ui.screens.login

import android.app.Application
import com.example.TestDb
import com.example.awaitMain
import com.example.data.UserRepository
import com.example.database.UserEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LoginViewModelTest {
    private val t = TestDb()

    @After
    fun close() = t.close()

    /**
     * Sets the PIN, then submits it.
     */
    private fun LoginViewModel.enter(pin: String) { updatePin(pin); login() }

    @Test
    fun rightPinLogsInWrongPinIsRefused() = runBlocking<Unit> {
        t.userRepository.createUser(UserEntity(name = "Admin", pin = "1234", role = "Admin"))
        val vm = LoginViewModel(t.userRepository)
        vm.enter("9999")
        // One failure leaves 4 of 5 attempts.
        assertEquals("Invalid PIN. 4 attempt(s) remaining.", awaitMain { vm.error.value })
        assertFalse(vm.loginSuccess.value)
        vm.enter("1234")
        awaitMain { vm.loginSuccess.value.takeIf { it } }
        assertEquals(null, vm.error.value)
    }

    @Test
    fun fiveFailuresLockForThirtySecondsAcrossRestarts() = runBlocking<Unit> {
        var now = 1_000_000L
        // The lambda is the repository's clock, so advancing now moves time without waiting.
        val repo = UserRepository(t.db.userDao(), t.context) { now }
        repo.createUser(UserEntity(name = "Admin", pin = "1234", role = "Admin"))
        val vm = LoginViewModel(repo)
        // Failures one to four leave 4, 3, 2 and 1 attempts.
        for (left in 4 downTo 1) { vm.enter("0000"); awaitMain { vm.error.value?.takeIf { it.contains("$left attempt") } } }
        // Every message is kept: the 500 ms lockout poll may overwrite one before the looper is read.
        val seen = mutableListOf<String?>()
        // Unconfined starts the collector at once on this thread, so it is subscribed before the
        // fifth failure.
        val watcher = launch(Dispatchers.Unconfined) { vm.error.collect { seen += it } }
        vm.enter("0000")
        assertEquals("Too many failed attempts. Account locked for 30 seconds.", awaitMain { seen.lastOrNull { it?.startsWith("Too") == true } })
        // The right PIN is refused while locked, also by a new repository on the same preferences (an app restart).
        now += 29_500
        // 29.5 s into the lock, 0.5 s remain, so even the right PIN is refused.
        vm.enter("1234")
        awaitMain { seen.lastOrNull { it?.startsWith("Bahut") == true } }
        watcher.cancel()
        assertFalse(vm.loginSuccess.value)
        // The remaining 500 ms are reported as 1 second.
        assertEquals(1L, UserRepository(t.db.userDao(), t.context) { now }.getRemainingLockoutSeconds())
        now += 500
        // At 30 s the lock ends, and isLockedOut clears without another PIN entry.
        awaitMain { (!vm.isLockedOut.value).takeIf { it } }
        vm.enter("1234")
        awaitMain { vm.loginSuccess.value.takeIf { it } }
        assertEquals(null, vm.error.value)
    }
}
