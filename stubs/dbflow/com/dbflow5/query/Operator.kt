// Stand-in for DBFlow 5 (com.dbflow5) written for this project from its callers; not the library's code.
package com.dbflow5.query

/** A WHERE condition: SQL text with ? placeholders and the values bound to them, in order. */
interface SQLOperator {
    val query: String
    val args: List<Any?>
}

/** One column compared with one value, e.g. `id`=? with the value as its argument. */
class Operator(columnName: String, operation: String, value: Any?) : SQLOperator {
    override val query: String = "$columnName$operation?"
    override val args: List<Any?> = listOf(value)
}

/** Conditions joined with AND, in parentheses. */
class OperatorGroup private constructor() : SQLOperator {
    private val conditions = ArrayList<SQLOperator>()

    fun and(condition: SQLOperator): OperatorGroup {
        conditions.add(condition)
        return this
    }

    override val query: String
        get() = conditions.joinToString(" AND ", "(", ")") { it.query }

    override val args: List<Any?>
        get() = conditions.flatMap { it.args }

    companion object {
        @JvmStatic
        fun clause(): OperatorGroup = OperatorGroup()
    }
}
