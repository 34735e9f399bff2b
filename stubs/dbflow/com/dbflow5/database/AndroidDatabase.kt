// Stand-in for DBFlow 5 (com.dbflow5) written for this project from its callers; not the library's code.
package com.dbflow5.database

import android.database.sqlite.SQLiteDatabase

/** A DatabaseWrapper over an open android SQLiteDatabase. */
class AndroidDatabase(val database: SQLiteDatabase) : DatabaseWrapper {
    override fun execSQL(query: String) = database.execSQL(query)

    override fun compileStatement(rawQuery: String): DatabaseStatement =
        DatabaseStatement(database.compileStatement(rawQuery))

    override fun rawQuery(query: String, selectionArgs: Array<String>?): FlowCursor =
        FlowCursor(database.rawQuery(query, selectionArgs))

    override fun beginTransaction() = database.beginTransaction()

    override fun setTransactionSuccessful() = database.setTransactionSuccessful()

    override fun endTransaction() = database.endTransaction()
}
