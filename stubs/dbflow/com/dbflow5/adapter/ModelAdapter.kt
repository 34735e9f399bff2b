// Stand-in for DBFlow 5 (com.dbflow5) written for this project from its callers; not the library's code.
package com.dbflow5.adapter

import com.dbflow5.config.DBFlowDatabase
import com.dbflow5.database.DatabaseStatement
import com.dbflow5.database.DatabaseWrapper
import com.dbflow5.database.FlowCursor
import com.dbflow5.query.OperatorGroup
import com.dbflow5.query.property.IProperty
import com.dbflow5.query.property.Property

/** Base of the generated-style *_Table classes: maps one model class to one table. */
abstract class ModelAdapter<T : Any>(databaseDefinition: DBFlowDatabase) {
    abstract fun getTable(): Class<T>

    /** The table name, quoted with backticks. */
    abstract fun getTableName(): String

    abstract fun getProperty(columnName: String): Property<*>

    abstract fun getAllColumnProperties(): Array<IProperty>

    abstract fun bindToInsertStatement(statement: DatabaseStatement, model: T)

    abstract fun bindToUpdateStatement(statement: DatabaseStatement, model: T)

    abstract fun bindToDeleteStatement(statement: DatabaseStatement, model: T)

    abstract fun getInsertStatementQuery(): String

    abstract fun getSaveStatementQuery(): String

    abstract fun getUpdateStatementQuery(): String

    abstract fun getDeleteStatementQuery(): String

    abstract fun getCreationQuery(): String

    abstract fun loadFromCursor(cursor: FlowCursor, wrapper: DatabaseWrapper): T

    abstract fun exists(model: T, wrapper: DatabaseWrapper): Boolean

    abstract fun getPrimaryConditionClause(model: T): OperatorGroup

    /** Receives the row id of a saved model; tables with an autoincrement key store it. */
    open fun updateAutoIncrement(model: T, id: Number) {}

    /** Runs the save (insert or replace) query bound by bindToInsertStatement; true if a row was written. */
    fun save(model: T, wrapper: DatabaseWrapper): Boolean {
        val statement = wrapper.compileStatement(getSaveStatementQuery())
        try {
            bindToInsertStatement(statement, model)
            val rowId = statement.executeInsert()
            if (rowId == -1L) return false
            updateAutoIncrement(model, rowId)
            return true
        } finally {
            statement.close()
        }
    }

    /** Runs the delete query bound by bindToDeleteStatement; true if a row was deleted. */
    fun delete(model: T, wrapper: DatabaseWrapper): Boolean {
        val statement = wrapper.compileStatement(getDeleteStatementQuery())
        try {
            bindToDeleteStatement(statement, model)
            return statement.executeUpdateDelete() > 0
        } finally {
            statement.close()
        }
    }
}
