// Stand-in for DBFlow 5 (com.dbflow5) written for this project from its callers; not the library's code.
package com.dbflow5.database

/** What the model adapters, queries, migrations and transactions run their SQL on. */
interface DatabaseWrapper {
    fun execSQL(query: String)

    fun compileStatement(rawQuery: String): DatabaseStatement

    /** Runs a query whose ? placeholders are bound to selectionArgs. */
    fun rawQuery(query: String, selectionArgs: Array<String>?): FlowCursor

    fun beginTransaction()

    fun setTransactionSuccessful()

    fun endTransaction()
}
