// Stand-in for DBFlow 5 (com.dbflow5) written for this project from its callers; not the library's code.
package com.dbflow5.database

import android.database.Cursor
import android.database.CursorWrapper

/** A Cursor with reads by column name that fall back to a default for a missing column or NULL. */
class FlowCursor(cursor: Cursor) : CursorWrapper(cursor) {
    fun getIntOrDefault(columnName: String): Int {
        val index = getColumnIndex(columnName)
        return if (index == -1 || isNull(index)) 0 else getInt(index)
    }

    fun getStringOrDefault(columnName: String): String? {
        val index = getColumnIndex(columnName)
        return if (index == -1 || isNull(index)) null else getString(index)
    }

    fun getStringOrDefault(columnName: String, defValue: String): String =
        getStringOrDefault(columnName) ?: defValue
}
