/*
 * Declares the users-table queries: a REPLACE insert, a fetch of every user, a PIN update by id
 * and a row count. UserDao_Impl implements them.
 */
package com.example.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface UserDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertUser(user: UserEntity)

    @Query("SELECT * FROM users")
    suspend fun getAllUsersList(): List<UserEntity>

    @Query("UPDATE users SET pin = :pin WHERE id = :id")
    suspend fun updateUserPin(id: String, pin: String)

    @Query("SELECT COUNT(*) FROM users")
    suspend fun getUserCount(): Int
}
