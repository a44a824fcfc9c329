/*
 * Runs a PIN login screen through four read-only state flows: the entered PIN, an error message, a
 * lockout flag and a success flag. A loop started at construction polls the repository every 500
 * ms and updates the lockout and error state. login() checks lockout first, then PIN length, then
 * authenticates. Both paths write the same flows, so whichever writes last decides the shown
 * message.
 */
package com.example.ui.screens.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.LoginResult
import com.example.data.UserRepository
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class LoginViewModel(private val userRepository: UserRepository) : ViewModel() {
    private val _pin = MutableStateFlow("")
    val pin: StateFlow<String> = _pin.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    private val _isLockedOut = MutableStateFlow(false)
    val isLockedOut: StateFlow<Boolean> = _isLockedOut.asStateFlow()

    private val _loginSuccess = MutableStateFlow(false)
    val loginSuccess: StateFlow<Boolean> = _loginSuccess.asStateFlow()

    init {
        // Poll lockout state every 500ms
        viewModelScope.launch {
            // Runs until viewModelScope is cancelled when the ViewModel is cleared; delay is where
            // cancellation takes effect.
            while (true) {
                val lockedOut = userRepository.isLockedOut()
                // Only the locked-to-unlocked change clears the error, so an "Invalid PIN" message
                // from login() survives polls while unlocked.
                if (_isLockedOut.value && !lockedOut) {
                    // Transitioning from locked to unlocked
                    _error.value = null
                }
                _isLockedOut.value = lockedOut
                if (lockedOut) {
                    val seconds = userRepository.getRemainingLockoutSeconds()
                    // While locked, this overwrites any message from login(), including its
                    // lockout wording, every 500 ms, so the countdown refreshes.
                    _error.value = "Account locked. Retry in $seconds seconds."
                }
                delay(500)
            }
        }
    }

    fun updatePin(newPin: String) {
        // Input longer than four characters is ignored and the previous PIN is kept; no digit
        // check happens here.
        if (newPin.length <= 4) {
            _pin.value = newPin
            // Clear non-lockout errors when user starts typing again
            if (!_isLockedOut.value) {
                _error.value = null
            }
        }
    }

    fun login() {
        viewModelScope.launch {
            if (userRepository.isLockedOut()) {
                val seconds = userRepository.getRemainingLockoutSeconds()
                _isLockedOut.value = true
                _error.value = "Bahut zyada galat attempts. Kripya ${seconds}s baad dobara koshish karein."
                return@launch
            }

            // This runs after the lockout test, so a locked user sees the lockout message even
            // with a short PIN.
            if (_pin.value.length < 4) {
                _error.value = "Enter 4-digit PIN"
                return@launch
            }

            val result = userRepository.authenticate(_pin.value)
            when (result) {
                is LoginResult.Success -> {
                    _isLockedOut.value = false
                    _loginSuccess.value = true
                }
                is LoginResult.InvalidPin -> {
                    _isLockedOut.value = false
                    _error.value = "Invalid PIN. ${result.attemptsRemaining} attempt(s) remaining."
                }
                is LoginResult.LockedOut -> {
                    _isLockedOut.value = true
                    _error.value = "Too many failed attempts. Account locked for ${result.remainingSeconds} seconds."
                }
            }
        }
    }
}
