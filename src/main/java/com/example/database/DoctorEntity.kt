/*
 * Defines one Room row of doctors where only name is required. Text fields default to empty
 * strings, isActive to true, createdAt to the current epoch milliseconds and id to a random UUID.
 */
package com.example.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(tableName = "doctors")
data class DoctorEntity(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val name: String,
    val registrationNumber: String = "",
    val mobile: String = "",
    val clinicHospitalName: String = "",
    val address: String = "",
    val city: String = "",
    val specialization: String = "",
    val isActive: Boolean = true,
    val createdAt: Long = System.currentTimeMillis()
)
