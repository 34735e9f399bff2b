// Stand-in for DBFlow 5 (com.dbflow5) written for this project from its callers; not the library's code.
package com.dbflow5.database

import android.database.sqlite.SQLiteStatement

/** A compiled statement; bind indexes start at 1. */
class DatabaseStatement(private val statement: SQLiteStatement) {
    fun bindLong(index: Int, value: Long) = statement.bindLong(index, value)

    fun bindString(index: Int, value: String) = statement.bindString(index, value)

    fun bindStringOrNull(index: Int, value: String?) {
        if (value != null) statement.bindString(index, value) else statement.bindNull(index)
    }

    /** Returns the row id of the inserted row, or -1 on failure. */
    fun executeInsert(): Long = statement.executeInsert()

    /** Returns the number of rows changed. */
    fun executeUpdateDelete(): Long = statement.executeUpdateDelete().toLong()

    fun close() = statement.close()
}
