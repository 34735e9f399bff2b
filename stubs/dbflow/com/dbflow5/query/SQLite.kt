// Stand-in for DBFlow 5 (com.dbflow5) written for this project from its callers; not the library's code.
package com.dbflow5.query

import com.dbflow5.config.FlowManager
import com.dbflow5.database.DatabaseWrapper
import com.dbflow5.database.FlowCursor
import kotlin.reflect.KClass

object SQLite {
    /** SELECT * */
    @JvmStatic
    fun select(): Select = Select("*")

    /** SELECT COUNT(*) */
    @JvmStatic
    fun selectCountOf(): Select = Select("COUNT(*)")
}

class Select internal constructor(private val columns: String) {
    fun <T : Any> from(table: KClass<T>): From<T> = From(columns, table.java)

    fun <T : Any> from(table: Class<T>): From<T> = From(columns, table)
}

/** A SELECT on the table of one model class; rows are read with that class's ModelAdapter. */
abstract class ModelQueriable<T : Any> internal constructor(
    protected val columns: String,
    protected val table: Class<T>,
    conditions: List<SQLOperator>
) {
    /** Joined with AND. */
    protected val conditions = ArrayList(conditions)

    private fun query(wrapper: DatabaseWrapper, suffix: String): FlowCursor {
        val sql = StringBuilder("SELECT $columns FROM ${FlowManager.getModelAdapter(table).getTableName()}")
        if (conditions.isNotEmpty()) {
            sql.append(" WHERE ").append(conditions.joinToString(" AND ") { it.query })
        }
        sql.append(suffix)
        // Every WHERE value is bound as a string selection argument, and a null value throws here.
        // DBFlow instead writes each condition's value into the SQL text itself.
        val args = conditions.flatMap { it.args }.map {
            requireNotNull(it) { "null cannot be bound as a WHERE value" }.toString()
        }
        return wrapper.rawQuery(sql.toString(), args.toTypedArray())
    }

    fun queryList(wrapper: DatabaseWrapper): MutableList<T> {
        val adapter = FlowManager.getModelAdapter(table)
        val list = ArrayList<T>()
        query(wrapper, "").use { cursor ->
            while (cursor.moveToNext()) list.add(adapter.loadFromCursor(cursor, wrapper))
        }
        return list
    }

    fun querySingle(wrapper: DatabaseWrapper): T? {
        val adapter = FlowManager.getModelAdapter(table)
        query(wrapper, " LIMIT 1").use { cursor ->
            return if (cursor.moveToFirst()) adapter.loadFromCursor(cursor, wrapper) else null
        }
    }

    /** True if a row matches; for selectCountOf(), true if the count is above 0. */
    fun hasData(wrapper: DatabaseWrapper): Boolean {
        query(wrapper, "").use { cursor ->
            if (!cursor.moveToFirst()) return false
            return columns != "COUNT(*)" || cursor.getLong(0) > 0
        }
    }
}

class From<T : Any> internal constructor(columns: String, table: Class<T>) :
    ModelQueriable<T>(columns, table, emptyList()) {
    fun where(vararg conditions: SQLOperator): Where<T> = Where(columns, table, conditions.toList())
}

class Where<T : Any> internal constructor(columns: String, table: Class<T>, conditions: List<SQLOperator>) :
    ModelQueriable<T>(columns, table, conditions) {
    fun and(condition: SQLOperator): Where<T> {
        conditions.add(condition)
        return this
    }
}
