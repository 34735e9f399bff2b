// Stand-in for DBFlow 5 (com.dbflow5) written for this project from its callers; not the library's code.
package com.dbflow5.migration

import com.dbflow5.StringUtils
import com.dbflow5.config.FlowManager
import com.dbflow5.database.DatabaseWrapper
import com.dbflow5.sql.SQLiteType

/**
 * Queues columns with addColumn; migrate adds, with ALTER TABLE ... ADD COLUMN, each column queued
 * so far that the table does not have yet.
 */
class AlterTableMigration<T : Any>(private val table: Class<T>) : BaseMigration() {
    private val columns = ArrayList<Pair<String, SQLiteType>>()

    fun addColumn(sqLiteType: SQLiteType, columnName: String): AlterTableMigration<T> {
        columns.add(columnName to sqLiteType)
        return this
    }

    override fun migrate(database: DatabaseWrapper) {
        val tableName = FlowManager.getModelAdapter(table).getTableName()
        val existing = HashSet<String>()
        val cursor = database.rawQuery("PRAGMA table_info($tableName)", null)
        try {
            val nameIndex = cursor.getColumnIndexOrThrow("name")
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(nameIndex).lowercase())
            }
        } finally {
            cursor.close()
        }
        for ((name, type) in columns) {
            if (name.trim('`').lowercase() !in existing) {
                database.execSQL("ALTER TABLE $tableName ADD COLUMN ${StringUtils.quoteIfNeeded(name)} ${type.name}")
                existing.add(name.trim('`').lowercase())
            }
        }
    }
}
