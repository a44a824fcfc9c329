/*
 * Backs up the app's Room database to a user-chosen Uri and restores it from one, always working
 * on a uniquely named staged copy in the cache directory. A backup copies the live file and its
 * WAL inside a Room transaction, then folds the WAL into the copy and checks it before streaming
 * it out. A restore copies the source into a staged file and validates it. It then runs the app's
 * Room migrations on it and replaces every live table's rows in a single transaction. Both public
 * entry points hold one shared mutex, return false on any failure except cancellation and delete
 * the staged files afterwards.
 */
package com.example.utils

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import androidx.room.withTransaction
import com.example.di.Graph
import java.io.File
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

object DatabaseBackupUtil {
    private const val DB_NAME = "maya_retail.db"
    /**
     * Held by backupDatabase and restoreDatabase, so a backup and a restore never overlap within
     * this process.
     */
    private val operationMutex = Mutex()

    suspend fun backupDatabase(context: Context, destUri: Uri): Boolean = withContext(Dispatchers.IO) {
        operationMutex.withLock {
            val staged = File(context.cacheDir, "backup_${UUID.randomUUID()}.db")
            try {
                // Snapshot the live database file (and its WAL) while no transaction can write to it
                Graph.database.withTransaction {
                    val dbFile = context.getDatabasePath(DB_NAME)
                    require(dbFile.exists())
                    dbFile.copyTo(staged, overwrite = true)
                    File("${dbFile.path}-wal").takeIf { it.exists() }?.copyTo(File("${staged.path}-wal"), overwrite = true)
                }
                SQLiteDatabase.openDatabase(staged.path, null, SQLiteDatabase.OPEN_READWRITE).use { db ->
                    db.rawQuery("PRAGMA wal_checkpoint(TRUNCATE)", null).use { c ->
                        c.moveToFirst()
                        // The first result column of wal_checkpoint is the busy flag; 0 means the
                        // whole WAL was written into the staged main file.
                        check(c.getInt(0) == 0)
                    }
                    // integrity_check returns a single row reading "ok" only when no corruption is
                    // found.
                    db.rawQuery("PRAGMA integrity_check", null).use { c -> check(c.moveToFirst() && c.getString(0) == "ok") }
                }
                // Mode "wt" truncates the destination, so an older, longer file leaves no trailing
                // bytes.
                requireNotNull(context.contentResolver.openOutputStream(destUri, "wt")).use { out -> staged.inputStream().use { it.copyTo(out) } }
                true
            } catch (e: CancellationException) {
                // Rethrown so coroutine cancellation propagates instead of being reported as a
                // plain failed backup.
                throw e
            } catch (e: Exception) {
                false
            } finally {
                cleanup(staged)
            }
        }
    }

    internal suspend fun validateAndMigrateBackup(context: Context, file: File) = withContext(Dispatchers.IO) {
        // The SQLite file header takes the first 100 bytes, so any shorter file cannot be a
        // database.
        require(file.length() >= 100) { "Not a database backup" }
        file.inputStream().use {
            val h = ByteArray(16)
            check(it.read(h) == 16)
            // The first 16 bytes must match the standard SQLite header string, including its
            // trailing NUL.
            require(h.contentEquals("SQLite format 3\u0000".toByteArray(Charsets.ISO_8859_1))) { "Invalid SQLite header" }
        }
        SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READWRITE).use { db ->
            db.rawQuery("PRAGMA integrity_check", null).use { c -> check(c.moveToFirst() && c.getString(0) == "ok") }
            // Removes Room's stored identity table from the copy before Room opens it.
            db.execSQL("DROP TABLE IF EXISTS room_master_table")
        }
        // Opening the file through Room applies the app's migrations to the staged copy
        val copy = Graph.openDatabase(context, file.absolutePath)
        try {
            // Getting the writable database forces Room to open the file, which is when the
            // migrations run.
            copy.openHelper.writableDatabase
            // foreign_key_check returns one row per violation, so any row at all rejects the
            // backup.
            copy.query("PRAGMA foreign_key_check", null).use { c -> check(!c.moveToFirst()) { "Broken foreign keys in backup" } }
            // Folds the WAL into the main file so the later read-only open of the staged path sees
            // all migrated rows.
            copy.query("PRAGMA wal_checkpoint(TRUNCATE)", null).use { c ->
                c.moveToFirst()
                check(c.getInt(0) == 0)
            }
        } finally {
            copy.close()
        }
    }

    suspend fun restoreDatabase(context: Context, sourceUri: Uri): Boolean = withContext(Dispatchers.IO) {
        operationMutex.withLock {
            val staged = File(context.cacheDir, "restore_${UUID.randomUUID()}.db")
            try {
                requireNotNull(context.contentResolver.openInputStream(sourceUri)).use { input -> staged.outputStream().use { input.copyTo(it) } }
                validateAndMigrateBackup(context, staged)
                restoreValidated(staged)
                true
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                false
            } finally {
                cleanup(staged)
            }
        }
    }

    // Replaces the contents of every app table with the rows of the staged backup in one transaction
    internal suspend fun restoreValidated(staged: File) = withContext(Dispatchers.IO) {
        val db = Graph.database
        val dst = db.openHelper.writableDatabase
        SQLiteDatabase.openDatabase(staged.path, null, SQLiteDatabase.OPEN_READONLY).use { src ->
            db.withTransaction {
                val tables = buildList {
                    // Table names come from the live schema, so backup tables the app no longer
                    // has are never copied.
                    dst.query("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%' AND name NOT IN ('room_master_table','android_metadata')").use { while (it.moveToNext()) add(it.getString(0)) }
                }
                // Foreign keys are checked only at commit, so tables can be emptied and refilled
                // in any order.
                dst.execSQL("PRAGMA defer_foreign_keys=ON")
                tables.forEach { dst.execSQL("DELETE FROM ${quote(it)}") }
                tables.forEach { table ->
                    val cols = buildList {
                        // Column 1 of table_info is the column name; the backup has been migrated,
                        // so the same names are expected there.
                        dst.query("PRAGMA table_info(${quote(table)})").use { while (it.moveToNext()) add(it.getString(1)) }
                    }
                    val names = cols.joinToString(",") { quote(it) }
                    val marks = cols.joinToString(",") { "?" }
                    dst.compileStatement("INSERT INTO ${quote(table)} ($names) VALUES ($marks)").use { stmt ->
                        src.rawQuery("SELECT $names FROM ${quote(table)}", null).use { c ->
                            while (c.moveToNext()) {
                                stmt.clearBindings()
                                // Bind indexes are 1-based, cursor columns 0-based: cursor column
                                // 0 binds to parameter 1.
                                cols.indices.forEach { i ->
                                    when (c.getType(i)) {
                                        Cursor.FIELD_TYPE_NULL -> stmt.bindNull(i + 1)
                                        Cursor.FIELD_TYPE_INTEGER -> stmt.bindLong(i + 1, c.getLong(i))
                                        Cursor.FIELD_TYPE_FLOAT -> stmt.bindDouble(i + 1, c.getDouble(i))
                                        Cursor.FIELD_TYPE_BLOB -> stmt.bindBlob(i + 1, c.getBlob(i))
                                        else -> stmt.bindString(i + 1, c.getString(i))
                                    }
                                }
                                stmt.executeInsert()
                            }
                        }
                    }
                }
                // Failing here throws inside the transaction, so it rolls back and the live rows
                // stay as they were.
                dst.query("PRAGMA foreign_key_check").use { c -> check(!c.moveToFirst()) { "Restored foreign keys are invalid" } }
            }
        }
    }

    /**
     * Doubles embedded quotes, so my"t becomes "my""t".
     */
    private fun quote(name: String) = "\"${name.replace("\"", "\"\"")}\""

    private fun cleanup(file: File) {
        // Deletes the staged file and any -wal or -shm sidecars SQLite may have left next to it.
        file.delete()
        File("${file.path}-wal").delete()
        File("${file.path}-shm").delete()
    }
}
