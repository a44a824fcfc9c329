/*
 * Models the three outcomes of a login attempt: success carrying the user, a timed lockout, or a
 * rejected PIN with attempts left.
 */
package com.example.data

import com.example.database.UserEntity

// --- Authentication Data Models ---
sealed class LoginResult {
    data class Success(val user: UserEntity) : LoginResult()
    data class LockedOut(val remainingSeconds: Long) : LoginResult()
    data class InvalidPin(val attemptsRemaining: Int) : LoginResult()
}
