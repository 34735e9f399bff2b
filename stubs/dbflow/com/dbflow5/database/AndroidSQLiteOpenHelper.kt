// Stand-in for DBFlow 5 (com.dbflow5) written for this project from its callers; not the library's code.
package com.dbflow5.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.dbflow5.config.DBFlowDatabase

/** Makes the open helper of a database once FlowManager has created the database object. */
fun interface OpenHelperCreator {
    fun createHelper(database: DBFlowDatabase): AndroidSQLiteOpenHelper
}

/**
 * Opens the database's file (its configured name) at its @Database version and hands creation and
 * upgrades to the database object. SQLiteOpenHelper runs onCreate and onUpgrade in one transaction.
 */
class AndroidSQLiteOpenHelper(context: Context, private val flowDatabase: DBFlowDatabase) :
    SQLiteOpenHelper(context, flowDatabase.databaseName, null, flowDatabase.databaseVersion) {

    override fun onCreate(db: SQLiteDatabase) {
        flowDatabase.onCreate(AndroidDatabase(db))
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        flowDatabase.onUpgrade(AndroidDatabase(db), oldVersion, newVersion)
    }

    companion object {
        @JvmStatic
        fun createHelperCreator(context: Context): OpenHelperCreator =
            OpenHelperCreator { database -> AndroidSQLiteOpenHelper(context, database) }
    }
}
